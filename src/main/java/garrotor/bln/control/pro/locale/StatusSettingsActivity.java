/*
 * Base edit screen shared by the Locale plug-in activities. Each subclass supplies a title string,
 * an option label, an integer option code and a help key, and this class shows one on/off toggle
 * for that option. onCreate discards unreadable extras, styles the frame from the host's shared
 * resources and restores a previously saved status. onResume starts a license check that may open
 * the license dialog. finish packs the option code and toggle state into the result bundle that
 * LocaleReceiver later reads; when cancelled is set, the host receives RESULT_CANCELED instead.
 */
package garrotor.bln.control.pro.locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.twofortyfouram.locale.BreadCrumber;
import com.twofortyfouram.locale.SharedResources;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.UpdateChecker;

/**
 * This is the "edit" activity for a Locale Plug-in.
 */
public abstract class StatusSettingsActivity extends Activity {

    private static final String TAG = null;
    /**
     * Flag boolean that is only set to true if the user wants to abort executing the current activity.
     */
    boolean cancelled = false;
    /**
     * A new check is created on each resume and cancelled on the following pause.
     */
    private AsyncTask licenseTask;
    private ToggleButton optionToggle;
    /**
     * Holds the status read from the saved bundle on first creation; finish reads the toggle
     * itself, not this field.
     */
    private boolean optionStatus;
    private ImageView pluginIconView;
    private TextView optionNameView;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        final Intent intent = getIntent();
        try {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Custom serializable attack detected; do not send custom Serializable " +
                    "subclasses to this Activity", e);
            // If the extras cannot be unparcelled, all of them are dropped, so later reads find
            // nothing instead of throwing.
            intent.replaceExtras((Bundle) null);
        }
        try {
            final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            if (bundle != null) {
                bundle.containsKey(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Custom serializable attack detected; do not send custom Serializable " +
                    "subclasses to this Activity", e);
            // An unreadable nested bundle is replaced by null, so the screen starts with the
            // toggle at its default.
            intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", (Bundle) null);
        }

        setContentView(R.layout.locale_status_plugin);
        // The title is the breadcrumb Locale's BreadCrumber builds from the incoming intent plus
        // this plug-in's name.
        setTitle(BreadCrumber.generateBreadcrumb(getApplicationContext(), getIntent(), getString(getPluginNameRes())));

        // The border drawable is looked up in the calling host's package; if the host provides
        // none, the frame gets a plain white background.
        final Drawable background = SharedResources.getDrawableResource(getPackageManager(), getCallingPackage(),
                "locale_border");
        if (null == background) {
            ((FrameLayout) findViewById(R.id.frame)).setBackgroundColor(Color.WHITE);
        } else {
            ((FrameLayout) findViewById(R.id.frame)).setBackgroundDrawable(background);
        }
        pluginIconView = (ImageView) findViewById(R.id.locale_plugin_icon);
        pluginIconView.setImageResource(R.drawable.icon);
        optionNameView = (TextView) findViewById(R.id.locale_option_name);
        optionNameView.setText(getOptionNameRes());
        optionToggle = (ToggleButton) findViewById(R.id.locale_option_status);
        // The saved bundle is read only on a fresh start. After recreation, icicle is non-null and
        // the ToggleButton's own saved view state keeps the user's latest choice.
        if (icicle == null) {
            Bundle bundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            if (bundle != null) {
                // A bundle without the status key leaves the toggle unchecked.
                optionStatus = bundle.getBoolean("garrotor.bln.control.pro.locale.extra.OPTION_STATUS", false);
                optionToggle.setChecked(optionStatus);
            }
        }
    }

    @Override
    protected void onResume() {
        // A new task is needed each time because an AsyncTask instance can execute only once.
        licenseTask = new LicenseCheckTask(this);
        licenseTask.execute(new Void[0]);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling means onPostExecute is not called, so a pending check cannot open the dialog
        // after the screen has paused.
        licenseTask.cancel(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {

            // Id 0 is the license agreement that LicenseCheckTask requests. Agree records
            // acceptance; disagree or cancel ends the edit with RESULT_CANCELED.
            case 0: // license
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);


                builder.setTitle(R.string.license_title);
                builder.setMessage(R.string.license_message);
                builder.setNegativeButton(R.string.license_disagree, new LicenseDisagreeListener(this));
                builder.setPositiveButton(R.string.license_agree, new LicenseAgreeListener(this));
                builder.setOnCancelListener(new LicenseCancelListener(this));

                dialog = builder.create();

                break;

            default:
                // Any other id falls back to the framework default.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void finish() {
        // Back, the menu items and the license handlers all end in finish, so the result is set
        // here just before the activity closes.
        if (cancelled) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            final Intent resultIntent = new Intent();

            final Bundle resultBundle = new Bundle();
            // These are the same two keys LocaleReceiver requires; if either were missing, the
            // receiver would ignore the fire.
            resultBundle.putInt("garrotor.bln.control.pro.locale.extra.OPTION", getOptionValue());
            resultBundle.putBoolean("garrotor.bln.control.pro.locale.extra.OPTION_STATUS", optionToggle.isChecked());

            // The blurb the host displays is the option label, then " = ", then the toggle's
            // current on/off text.
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                    getString(getOptionNameRes()) + " = " + optionToggle.getText());
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

        final PackageManager packageManager = getPackageManager();

        MenuItem menuItem;
        CharSequence menuItemName;
        Drawable menuItemIcon;

        // Each of the three items takes its title and icon from the host package when the host
        // provides them; otherwise it keeps the plug-in's own.
        menuItem = menu.findItem(R.id.twofortyfouram_locale_menu_help);
        menuItemName = SharedResources.getTextResource(packageManager, getCallingPackage(), "help");
        menuItemIcon = SharedResources.getDrawableResource(packageManager, getCallingPackage(), "icon_help");
        if (menuItemName != null) {
            menuItem.setTitle(menuItemName);
        }
        if (menuItemIcon != null) {
            menuItem.setIcon(menuItemIcon);
        }

        menuItem = menu.findItem(R.id.twofortyfouram_locale_menu_dontsave);
        menuItemName = SharedResources.getTextResource(packageManager, getCallingPackage(), "dontsave");
        menuItemIcon = SharedResources.getDrawableResource(packageManager, getCallingPackage(), "icon_dontsave");
        if (menuItemName != null) {
            menuItem.setTitle(menuItemName);
        }
        if (menuItemIcon != null) {
            menuItem.setIcon(menuItemIcon);
        }

        menuItem = menu.findItem(R.id.twofortyfouram_locale_menu_save);
        menuItemName = SharedResources.getTextResource(packageManager, getCallingPackage(), "save");
        menuItemIcon = SharedResources.getDrawableResource(packageManager, getCallingPackage(), "icon_save");
        if (menuItemName != null) {
            menuItem.setTitle(menuItemName);
        }
        if (menuItemIcon != null) {
            menuItem.setIcon(menuItemIcon);
        }

        return true;
    }


    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.twofortyfouram_locale_menu_help: {
                try {
                    // Help opens a redirect URI built from the subclass help key. Any failure,
                    // such as no app able to view it, shows a toast instead.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(UpdateChecker.buildRedirectUri(getHelpUrlKey())));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.twofortyfouram_locale_application_not_available,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.twofortyfouram_locale_menu_dontsave: {
                // Don't save sets cancelled before finishing so the host gets RESULT_CANCELED;
                // save just finishes with the current toggle state.
                cancelled = true;
                finish();
                break;
            }
            case R.id.twofortyfouram_locale_menu_save: {
                finish();
                break;
            }
            default: {
                // Items not handled here go to the superclass handler.
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * String resource id for the plug-in name used in the title breadcrumb.
     */
    protected abstract int getPluginNameRes();

    /**
     * String resource id for the option label, shown beside the toggle and used in the blurb.
     */
    protected abstract int getOptionNameRes();

    /**
     * Option code written into the result; LocaleReceiver's switch acts on 0 through 4.
     */
    protected abstract int getOptionValue();

    /**
     * Key passed to UpdateChecker.buildRedirectUri to build the help link.
     */
    protected abstract String getHelpUrlKey();
}
