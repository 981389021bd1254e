/*
 * A compound counter view inflates its layout into itself and takes its caption from the XML
 * android:text attribute. It keeps an integer as text in an EditText. The plus and minus buttons
 * change that value and then report the press to an optional OnButtonClickListener. The locked
 * flag blocks increment, decrement and clear, but setValue and addValue ignore it. The
 * setOnBtnPlus and setOnBtnMinus click setters replace the built-in button handlers entirely.
 */
package com.service.reports;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A counter of the form: icon, caption, number field and minus and plus buttons. The caption is
 * the layout's android:text.
 */
public class EditPlacement extends LinearLayout
{
    public interface OnButtonClickListener
    {
        /**
         * Receives the pressed button, after the value has changed in the minus case.
         */
        void onButtonClick(View view);
    }

    /**
     * The chronometer's time fields: increment, decrement and clear leave the value alone.
     */
    public boolean locked;

    private final ImageView icon;
    private final TextView caption;
    private final EditText valueField;
    private final Button buttonMinus;
    private final Button buttonPlus;
    /**
     * Null until set; notifyButtonClick checks for it.
     */
    private OnButtonClickListener buttonClickListener;

    public EditPlacement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The three-argument inflate attaches the layout's children to this view, which is why the
        // findViewById calls below succeed.
        inflate(context, R.layout.edit_placement, this);
        icon = findViewById(R.id.icon);
        caption = findViewById(R.id.caption);
        valueField = findViewById(R.id.value);
        buttonMinus = findViewById(R.id.btnMinus);
        buttonPlus = findViewById(R.id.btnPlus);

        // Only one attribute is requested, so index 0 is android:text. It is null when the layout
        // omits it, which leaves the caption empty. The TypedArray must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        caption.setText(a.getText(0));
        a.recycle();

        buttonPlus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plus reports the press even when locked left the value unchanged, unlike minus
                // below.
                increment();
                notifyButtonClick(v);
            }
        });
        buttonMinus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Minus reports only when decrement returned true, so a press at 0 or while locked
                // tells no one.
                if (decrement())
                    notifyButtonClick(v);
            }
        });
    }

    private void notifyButtonClick(View v)
    {
        if (buttonClickListener != null)
            buttonClickListener.onButtonClick(v);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener)
    {
        buttonClickListener = listener;
    }

    public void setOnBtnPlusClickListener(View.OnClickListener listener)
    {
        // Replaces the constructor's handler, so increment and the OnButtonClickListener no longer
        // run on plus unless the new listener calls them.
        buttonPlus.setOnClickListener(listener);
    }

    public void setOnBtnMinusClickListener(View.OnClickListener listener)
    {
        buttonMinus.setOnClickListener(listener);
    }

    public void setOnBtnPlusLongClickListener(View.OnLongClickListener listener)
    {
        buttonPlus.setOnLongClickListener(listener);
    }

    public void setOnBtnMinusLongClickListener(View.OnLongClickListener listener)
    {
        buttonMinus.setOnLongClickListener(listener);
    }

    public Button getButtonPlus()
    {
        return buttonPlus;
    }

    public void setIconPlus(int drawable)
    {
        setButtonIcon(buttonPlus, drawable);
    }

    public void setIconMinus(int drawable)
    {
        setButtonIcon(buttonMinus, drawable);
    }

    private static void setButtonIcon(Button button, int drawable)
    {
        // Clearing the text leaves only the drawable, drawn at the start side.
        button.setText(null);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    public void setIconView(int drawable)
    {
        icon.setImageResource(drawable);
    }

    public void setCaption(String text)
    {
        caption.setText(text);
    }

    /**
     * 0 when the field is empty.
     */
    public int getValue()
    {
        // Text that Integer.parseInt rejects, such as "abc" or "99999999999", throws
        // NumberFormatException. A leading '-' parses as a negative value.
        return isEmpty() ? 0 : Integer.parseInt(valueField.getText().toString());
    }

    public void setValue(int value)
    {
        valueField.setText(String.valueOf(value));
    }

    public boolean isEmpty()
    {
        // Only length 0 counts as empty; a field holding spaces is not empty and would fail to
        // parse in getValue.
        return valueField.getText().length() == 0;
    }

    public void clear()
    {
        if (!locked)
            valueField.setText("");
    }

    public void addValue(int value)
    {
        // Reads and writes the text directly, ignoring locked. The int sum wraps on overflow.
        setValue(getValue() + value);
    }

    public void increment()
    {
        incrementBy(1);
    }

    public void incrementBy(int value)
    {
        if (!locked)
            addValue(value);
    }

    /**
     * Not below 0: true when the value changed.
     */
    public boolean decrement()
    {
        // A value of 1 becomes 0 and returns true. A value of 0 stays put and returns false. An
        // empty field reads as 0, so it also returns false.
        if (locked || getValue() <= 0)
            return false;
        addValue(-1);
        return true;
    }

    public void setError(CharSequence error)
    {
        valueField.setError(error);
    }

    public void setTextReadonly(boolean readonly)
    {
        // Stops typing into the field only; the plus and minus buttons still change the value.
        valueField.setFocusable(!readonly);
        valueField.setFocusableInTouchMode(!readonly);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Disabling this layout does not disable its children, so each inner view is switched on
        // its own.
        super.setEnabled(enabled);
        valueField.setEnabled(enabled);
        buttonMinus.setEnabled(enabled);
        buttonPlus.setEnabled(enabled);
    }

    /**
     * Acts as a press of plus.
     */
    @Override
    public boolean performClick()
    {
        // Runs whatever listener plus holds now, which is increment and notify unless
        // setOnBtnPlusClickListener replaced it.
        return buttonPlus.performClick();
    }
}
