package mg.dangjian.widget;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

import mg.dangjian.R;
import mg.dangjian.model.EditEvent;

/**
 * Bottom popup with one text field and an OK button. OK posts the typed text as an EditEvent on
 * the default EventBus and closes the popup; the screen that opened it decides which field the
 * text goes to. Closing it any other way, or OK on an empty field, posts nothing.
 */
public class CustomEditTextBottomPopup extends BottomPopupView {
    private final boolean numberOnly;

    public CustomEditTextBottomPopup(Context context) {
        this(context, false);
    }

    /** numberOnly: the field takes digits only (a count). */
    public CustomEditTextBottomPopup(Context context, boolean numberOnly) {
        super(context);
        this.numberOnly = numberOnly;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_custom_edit_text_bottom_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        final EditText editText = findViewById(R.id.et_popup_text);
        if (numberOnly) editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        findViewById(R.id.btn_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().length() > 0) EventBus.getDefault().post(new EditEvent(text));
                dismiss();
            }
        });
    }
}
