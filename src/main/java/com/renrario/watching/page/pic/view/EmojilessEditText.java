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

    public EmojilessEditText(Context paramContext) {
        super(paramContext);
        this.allowEmoji = false;
    }

    public EmojilessEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.allowEmoji = false;
    }

    public EmojilessEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.allowEmoji = false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo paramEditorInfo) {
        return new InputConnectionWrapper(super.onCreateInputConnection(paramEditorInfo), true) {
            @Override
            public final boolean commitText(CharSequence paramAnonymousCharSequence, int paramAnonymousInt) {
                if ((!EmojilessEditText.this.allowEmoji) && (paramAnonymousCharSequence != null) && (paramAnonymousCharSequence.toString() != null) && (Pattern.compile("[^\\u0000-\\uFFFF]").matcher(paramAnonymousCharSequence.toString()).matches()))
                    return false;
                return super.commitText(paramAnonymousCharSequence, paramAnonymousInt);
            }
        };
    }

    @Override
    protected void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        super.onTextChanged(paramCharSequence, paramInt1, paramInt2, paramInt3);
        if ((!this.allowEmoji) && (paramInt2 != paramInt3) && (paramCharSequence != null) && (paramCharSequence.toString() != null)) {
            String str1 = paramCharSequence.toString();
            int i = str1.length();
            String str2 = str1.replaceAll("[^\\u0000-\\uFFFF]", "");
            if (str2.length() != i)
                setText(str2);
        }
    }

}
