/*
 * A base class for status rows that write their title and summary TextViews directly, rather than
 * only through the preference's stored text. Binding captures both views and calls refresh, which
 * runs the subclass's updateStatus only once both views exist. Subclasses build HTML font snippets
 * with the colour helpers and pass them to setTitleText or setSummaryHtml, which parse them with
 * Html.fromHtml. Both summary setters show the summary view again if hideSummary had hidden it.
 */
package garrotor.bln.control.pro.gui.status;

import android.content.Context;
import android.preference.Preference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public abstract class StatusPreference extends Preference {
    private TextView titleView;
    private TextView summaryView;

    public StatusPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public StatusPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusPreference(final Context context) {
        super(context);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // Views from each new bind replace the earlier ones, so refresh always writes into the
        // most recently bound row.
        titleView = (TextView) view.findViewById(android.R.id.title);
        summaryView = (TextView) view.findViewById(android.R.id.summary);

        refresh();
    }

    public final void refresh() {
        // Only update once the views are bound
        if ((titleView == null) || (summaryView == null)) {
            return;
        }

        // The setters use the views without null checks, so updateStatus must only run behind this
        // guard.
        updateStatus();
    }

    protected abstract void updateStatus();

    protected final String formatColored(final int colorResource, final String value) {
        // For example, if the colour string reads red and the value is On, the result is <font
        // color='red'>On</font>.
        return String.format("<font color='%1$s'>%2$s</font>", getContext().getString(colorResource), value);
    }

    protected final String formatColoredResource(final int colorResource, final int value) {
        return formatColored(colorResource, getContext().getString(value));
    }

    final void setTitleText(final int formatResource, final Object... values) {
        // The format resource's placeholders are filled first, and only then is the whole result
        // parsed as HTML.
        final String format = String.format(getContext().getString(formatResource), values);
        titleView.setText(Html.fromHtml(format), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void setSummary(final CharSequence summary) {
        // A null summary leaves the view text unchanged but is still passed on to the superclass.
        if (summary != null) {
            summaryView.setText(summary);

            if (summaryView.getVisibility() != View.VISIBLE) {
                summaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(final int summaryResource) {
        setSummary(getContext().getString(summaryResource));
    }

    public final void hideSummary() {
        // GONE removes the line from the layout, so the row closes up; either summary setter makes
        // it visible again.
        if (summaryView.getVisibility() != View.GONE) {
            summaryView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setSummary, this only sets the view and does not store the text in the preference.
     */
    final void setSummaryHtml(final String summary) {
        if (summary != null) {
            summaryView.setText(Html.fromHtml(summary), TextView.BufferType.SPANNABLE);

            if (summaryView.getVisibility() != View.VISIBLE) {
                summaryView.setVisibility(View.VISIBLE);
            }
        }
    }
}
