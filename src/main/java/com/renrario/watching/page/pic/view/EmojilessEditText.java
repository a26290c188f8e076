package com.renrario.watching.page.pic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.regex.Pattern;

public class EmojilessEditText extends EditText {
    protected boolean allowEmoji;

    public EmojilessEditText(Context context) {
        super(context);
        this.allowEmoji = false;
    }

    public EmojilessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.allowEmoji = false;
    }

    public EmojilessEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.allowEmoji = false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public final boolean commitText(CharSequence text, int newCursorPosition) {
                if ((!EmojilessEditText.this.allowEmoji) && (text != null) && (text.toString() != null) && (Pattern.compile("[^\\u0000-\\uFFFF]").matcher(text.toString()).matches()))
                    return false;
                return super.commitText(text, newCursorPosition);
            }
        };
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if ((!this.allowEmoji) && (lengthBefore != lengthAfter) && (text != null) && (text.toString() != null)) {
            String original = text.toString();
            int length = original.length();
            String filtered = original.replaceAll("[^\\u0000-\\uFFFF]", "");
            if (filtered.length() != length)
                setText(filtered);
        }
    }

}
