package garrotor.bln.control.pro.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import garrotor.bln.control.pro.R;
import garrotor.bln.control.pro.gui.utils.TwoStatePreference;

/**
 * A two-state preference whose state changes only through a toggle button placed in the row's
 * widget frame. Clicking the row itself does not change it.
 */
public class TogglePreference extends TwoStatePreference {
	private final ToggleCheckListener checkChangeListener = new ToggleCheckListener(this);
	private ToggleButton toggleButton;
	private ToggleClickListener clickListener;

	public TogglePreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Either summary may be null when the attribute is absent.
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TogglePreference, defStyle, 0);
		setSummaryOn(attributes.getString(R.styleable.TogglePreference_summaryOn));
		setSummaryOff(attributes.getString(R.styleable.TogglePreference_summaryOff));
		attributes.recycle();
	}

	public TogglePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TogglePreference, 0, 0);
		setSummaryOn(attributes.getString(R.styleable.TogglePreference_summaryOn));
		setSummaryOff(attributes.getString(R.styleable.TogglePreference_summaryOff));
		attributes.recycle();
	}

	public TogglePreference(final Context context) {
		this(context, null);
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);

		// A fresh button is built on each bind and seeded from the preference's current checked
		// and enabled state. It replaces the button of a recycled row.
		toggleButton = new ToggleButton(getContext());
		toggleButton.setChecked(isChecked());
		toggleButton.setOnCheckedChangeListener(checkChangeListener);
		toggleButton.setEnabled(isEnabled());

		// The row layout must contain android.R.id.widget_frame as a LinearLayout, or the cast or
		// addView fails.
		final LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		layout.setVisibility(View.VISIBLE);
		layout.removeAllViews();
		layout.addView(toggleButton);

		syncSummaryView(view);
	}

	@Override
	protected void onClick() {
		// Clicking the row does not toggle; only the button changes the state
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// The button exists only after the first bind. Before that, only the preference's own
		// enabled state changes.
		if (toggleButton != null) {
			toggleButton.setEnabled(enabled);
		}
	}
}
