package garrotor.bln.control.pro;

/**
 * Attribute sets read by fixed index. Each array is in ascending id order, as aapt numbers the
 * attributes in the order res/values/attrs.xml declares them.
 */
public final class Styleables {

    /** TogglePreference: 0 summaryOn, 1 summaryOff. */
    public static final int[] dialogAttrs = {R.attr.summaryOn, R.attr.summaryOff};

    /** SeekBarPreference: 0 minimum, 1 maximum, 2 step, 3 notice, 4 unit. */
    public static final int[] timeAttrs = {R.attr.minimum, R.attr.maximum, R.attr.step, R.attr.notice, R.attr.unit};

    /** TimeoutDialogPreference: 0 notice, 1 defaultTime, 2 minTime, 3 maxTime, 4 checkMode, 5 fields. */
    public static final int[] blinkAttrs = {R.attr.notice, R.attr.defaultTime, R.attr.minTime, R.attr.maxTime,
            R.attr.checkMode, R.attr.fields};

    /** EditNumber: 0 digits, 1 maxValue, 2 minValue, 3 value. */
    public static final int[] preferenceAttrs = {R.attr.digits, R.attr.maxValue, R.attr.minValue, R.attr.value};

    /** NumberSelect: 0 unit (not read), 1 digits, 2 label, 3 maxValue, 4 minValue, 5 value. */
    public static final int[] preferenceExtraAttrs = {R.attr.unit, R.attr.digits, R.attr.label, R.attr.maxValue,
            R.attr.minValue, R.attr.value};
}
