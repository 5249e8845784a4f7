/*
 * A card that wraps an inner EditText inflated from its own layout. A tap anywhere on the card
 * focuses the field and asks for the keyboard. The hint from XML attributes is hidden while text
 * is present, and text events are forwarded to one optional TextWatcher. Saved state is a Bundle
 * holding the superclass state and the field's text.
 */
package tended.tended.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import app.StyleableAttributes;
import tended.tended.R;

public class RoundedEditText extends CardView {

  private EditText editText;
  /**
   * Optional outside listener, set through setTextWatcher; it receives every callback of the inner
   * watcher.
   */
  private TextWatcher textWatcher;
  /**
   * Hint read from XML attributes; it is null when the view is built from code or the attribute is
   * unset.
   */
  private String hint;

  /**
   * No AttributeSet is available here, so applyAttributes is skipped and hint stays null.
   */
  public RoundedEditText(Context context) {
    super(context);
    initViews(context);
  }

  public RoundedEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
    applyAttributes(context, attrs);
  }

  public RoundedEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
    applyAttributes(context, attrs);
  }

  /**
   * Initialize views.
   */
  private void initViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    if (inflater != null) {
      View view = inflater.inflate(R.layout.textedit_rounded, this);
      editText = view.findViewById(R.id.roundedTextEditTxt);
      // Each instance gets a fresh id, so several cards inflated from the same layout do not share
      // one id for the inner field's saved state.
      editText.setId(View.generateViewId());

      view.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          editText.requestFocus();

          InputMethodManager mgr = (InputMethodManager) getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);

          if (mgr != null) {
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
          }
        }
      });

      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
          // Example: typing one character clears the shown hint; deleting back to empty restores
          // the XML hint, or leaves the hint blank if none was given.
          if (editable.length() > 0) {
            editText.setHint("");
          } else if (hint != null) {
            editText.setHint(hint);
          }

          if (textWatcher != null) {
            textWatcher.afterTextChanged(editable);
          }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence,
                                      int start,
                                      int count,
                                      int after) {
          if (textWatcher != null) {
            textWatcher.beforeTextChanged(charSequence, start, count, after);
          }
        }

        @Override
        public void onTextChanged(CharSequence charSequence,
                                  int start,
                                  int before,
                                  int count) {
          if (textWatcher != null) {
            textWatcher.onTextChanged(charSequence, start, before, count);
          }
        }
      });
    }
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    // The hint is the first attribute of the RoundedEditText styleable set; the TypedArray must be
    // recycled after it is read.
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.RoundedEditText);

    hint = a.getString(0);
    editText.setHint(hint);

    a.recycle();
  }

  public void setTextWatcher(TextWatcher textWatcher) {
    this.textWatcher = textWatcher;
  }

  /**
   * Public accessors for the {@link EditText} attributes.
   */
  public String getText() {
    // Never null: an empty field gives an empty string.
    return editText.getText().toString();
  }

  /**
   * Override these for state persistence.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;

      // These key names must match the ones written in onSaveInstanceState.
      super.onRestoreInstanceState(bundle.getParcelable("superState"));

      String content = bundle.getString("edit_text_content");
      // A null content leaves the current text untouched.
      if (content != null) {
        editText.setText(content);
      }
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    bundle.putString("edit_text_content", editText.getText().toString());

    return bundle;
  }

  /**
   * Setters.
   */
  @Override
  public void setEnabled(boolean enable) {
    // Enables or disables the card and the inner field together.
    super.setEnabled(enable);
    editText.setEnabled(enable);
  }

  /**
   * Changes only the shown hint; the hint restored after the text empties stays the XML one.
   */
  public void setHint(String hint) {
    editText.setHint(hint);
  }

  public void setText(String text) {
    editText.setText(text);
  }
}
