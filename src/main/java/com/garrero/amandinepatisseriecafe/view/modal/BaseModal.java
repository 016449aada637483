/*
 * Builds the dialog frame every modal subclass extends. onCreateDialog inflates the base layout
 * and sizes the window, title text and button text as screen fractions through a LayoutModule. It
 * wires the yes button to onConfirm, and the no button to the cancel listener followed by dismiss.
 * Subclasses call super.onCreateDialog first, then inflate their own views into content and
 * relabel the buttons; the title and button fields are null until that call. The layout module
 * gets its root only here and is marked ready after the first global layout, so work queued
 * through onReady runs once views are measured.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;

/**
 * Base of every modal: a title, a content area and yes/no buttons. A modal with form fields
 * (prepareField) stays open after confirm until its caller dismisses it; any other closes.
 */
public class BaseModal extends DialogFragment {

    /**
     * Window width is 90% of the screen width, e.g. 648 px of 720; height wraps the content.
     */
    private static final float WIDTH_RATIO = .9f;
    /**
     * Text and field ratios are fractions of the screen height: on a 1280 px tall screen the title
     * is .04 x 1280 = 51.2 px and fields are round(.07 x 1280) = 90 px tall.
     */
    private static final float TITLE_TEXT_RATIO = .04f;
    private static final float BUTTON_TEXT_RATIO = .03f;
    private static final float FIELD_HEIGHT_RATIO = .07f;
    private static final float FIELD_TEXT_RATIO = .033f;

    protected CNTextView title;
    protected LinearLayout content;
    /**
     * Shown in the title when isValid returns false.
     */
    protected String titleErrorText;
    protected OnConfirmListener onConfirmListener;

    private OnDismissListener onDismissListener;
    private OnCancelListener onCancelListener;
    private String titleString;
    /**
     * Multiplies TITLE_TEXT_RATIO; it is read only in onCreateDialog, so a later change has no
     * effect.
     */
    private float titleModifier = 1f;
    /**
     * Set by prepareField; once it is true, onConfirm leaves the dialog open.
     */
    private boolean isForm;
    private View root;
    private CNTextView yesButton;
    private CNTextView noButton;
    /**
     * Built with no root; onCreateDialog supplies it, so the module's id-based methods can't be
     * used before then.
     */
    private final LayoutModule layoutModule = new LayoutModule(null);

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Drops the platform title bar; the layout's own title view is used instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = getActivity().getLayoutInflater().inflate(R.layout.modal_base, null);
        dialog.setContentView(root);
        dialog.getWindow().setLayout(layoutModule.calcWidthPixels(WIDTH_RATIO), ViewGroup.LayoutParams.WRAP_CONTENT);

        title = (CNTextView) root.findViewById(R.id.modal_base_title);
        content = (LinearLayout) root.findViewById(R.id.modal_base_content);
        yesButton = (CNTextView) root.findViewById(R.id.modal_base_yes);
        noButton = (CNTextView) root.findViewById(R.id.modal_base_no);
        // Applies a title set through setTitle before the dialog existed.
        title.setText(titleString);
        // Default labels; subclasses replace them after this call returns.
        setYesNoButtons(getString(R.string.modal_yes), getString(R.string.modal_no));
        // A modifier of .75 gives .03 of the screen height.
        layoutModule.layoutTextSize(title, TITLE_TEXT_RATIO * titleModifier);
        layoutModule.layoutTextSize(yesButton, BUTTON_TEXT_RATIO);
        layoutModule.layoutTextSize(noButton, BUTTON_TEXT_RATIO);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener runs before dismiss, so it fires before the dismiss
                // listener.
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                dismiss();
            }
        });

        layoutModule.setRoot(root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first means later layout passes don't call ready again.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutModule.ready();
            }
        });
        return dialog;
    }

    /** Kept until the dialog is made. */
    public void setTitle(String text) {
        titleString = text;
        // Before onCreateDialog the title view is null, so only titleString is kept.
        if (title != null) {
            title.setText(text);
        }
    }

    /** Scales the title's text size, e.g. .75f for a long title; set it before showing. */
    public void setTitleModifier(float modifier) {
        titleModifier = modifier;
    }

    /** Labels the buttons; a null no hides the no button. */
    public void setYesNoButtons(String yes, String no) {
        // yesButton and noButton exist only after BaseModal.onCreateDialog, so this must follow
        // that call.
        yesButton.setText(yes);
        noButton.setText(no);
        noButton.setVisibility(no == null ? View.GONE : View.VISIBLE);
    }

    public LayoutModule getLayoutModule() {
        return layoutModule;
    }

    /** Finds a view in the dialog. */
    public View findViewById(int id) {
        return root.findViewById(id);
    }

    /**
     * Joins a form field to the modal, which then stays open after confirm. standardSize also
     * gives it the standard field height and text size.
     */
    protected void prepareField(CNEditText field, boolean standardSize) {
        // Any prepared field makes the whole modal a form, with or without standardSize.
        isForm = true;
        if (standardSize) {
            layoutModule.layoutHeight(field, FIELD_HEIGHT_RATIO);
            layoutModule.layoutTextSize(field, FIELD_TEXT_RATIO);
        }
    }

    protected boolean isValid() {
        // The default accepts everything; a subclass overrides this to block confirm.
        return true;
    }

    /** The yes button: when valid the listener runs (and a message modal closes), else the title shows titleErrorText. */
    protected void onConfirm() {
        if (!isValid()) {
            // The dialog stays open and the listener does not run.
            title.setText(titleErrorText);
            return;
        }
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
        // A form stays open here; its caller must dismiss it.
        if (!isForm) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whichever path closed the dialog.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }
}
