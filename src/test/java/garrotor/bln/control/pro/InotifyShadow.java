/*
 * Replaces FileObserver's startWatching and stopWatching so they only add the observer to, or
 * remove it from, a static list that Device reads to deliver events.
 */
package garrotor.bln.control.pro;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The kernel's inotify, which Robolectric lacks: keeps the observers that watch, so that Device
 * can report each close-after-write to them.
 */
@Implements(FileObserver.class)
public class InotifyShadow {

    /**
     * Static, so it outlives a test; Device's constructor clears it.
     */
    static final List<FileObserver> watching = new ArrayList<>();

    @RealObject
    private FileObserver realObject;

    @Implementation
    protected void startWatching() {
        // Starting twice keeps one entry, so an observer gets one event per write.
        if (!watching.contains(realObject)) {
            watching.add(realObject);
        }
    }

    @Implementation
    protected void stopWatching() {
        watching.remove(realObject);
    }

    static File fileOf(FileObserver observer) {
        // Reads FileObserver's private file list and uses only its first entry.
        List<File> files = ReflectionHelpers.getField(observer, "mFiles");
        return files.get(0);
    }
}
