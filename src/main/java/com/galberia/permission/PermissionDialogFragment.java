/*
 * Shows a titleless permission prompt. Its label, description, button texts, icon background and
 * settings-action flag travel as fragment arguments, set by newInstance and read back in bindViews
 * once the view exists. onAttach captures the host as the listener when its context implements
 * PermissionDialogListener. Button clicks forward to that listener and then dismiss the dialog;
 * with no listener, clicks do nothing and the dialog stays open.
 */
package com.galberia.permission;

import com.galberia.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


public class PermissionDialogFragment extends DialogFragment {
    /**
     * Bundle keys written by newInstance and read back in bindViews and the click handler.
     */
    protected static String labelKey = "label";
    protected static String descriptionKey = "description";
    protected static String backgroundResourceKey = "backgroundResource";
    protected static String settingsActionKey = "settingsAction";
    protected static String positiveButtonKey = "positiveButton";
    protected static String negativeButtonKey = "negativeButton";
    protected ImageView iconView;
    protected TextView labelView;
    protected TextView descriptionView;
    protected Button positiveButtonView;
    protected Button negativeButtonView;
    protected PermissionDialogListener listener;

    /**
     * Values go into the argument Bundle rather than fields, so they are restored with the
     * fragment when the system recreates it.
     */
    public static PermissionDialogFragment newInstance(String label, String description,
                                                       String positiveButtonText, String negativeButtonText,
                                                       int backgroundResource, boolean settingsAction) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString(labelKey, label);
        args.putString(descriptionKey, description);
        args.putString(positiveButtonKey, positiveButtonText);
        args.putString(negativeButtonKey, negativeButtonText);
        args.putInt(backgroundResourceKey, backgroundResource);
        args.putBoolean(settingsActionKey, settingsAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before this view becomes the dialog content, since
        // window features must be requested before content is set.
        View view = inflater.inflate(R.layout.permission_dialog_layout, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface leaves listener null, which turns both
        // buttons into no-ops.
        if (context instanceof PermissionDialogListener) {
            listener = (PermissionDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Expects the argument bundle set by newInstance; every text, the icon and the click mode come
     * from it.
     */
    protected void bindViews(View view) {
        labelView = (TextView) view.findViewById(R.id.txt_label_permission);
        descriptionView = (TextView) view.findViewById(R.id.txt_description_permission);
        descriptionView.setText(getArguments().getString(descriptionKey));
        labelView.setText(getArguments().getString(labelKey));
        iconView = (ImageView) view.findViewById(R.id.img_permission_icon);
        positiveButtonView = (Button) view.findViewById(R.id.btn_ok);
        negativeButtonView = (Button) view.findViewById(R.id.btn_cancel);
        positiveButtonView.setText(getArguments().getString(positiveButtonKey));
        negativeButtonView.setText(getArguments().getString(negativeButtonKey));
        iconView.setBackgroundResource(getArguments().getInt(backgroundResourceKey));
        positiveButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // In settings mode the dialog closes only if it is cancelable, so a
                    // non-cancelable prompt stays up after the settings callback.
                    if (getArguments().getBoolean(settingsActionKey)) {
                        listener.onSettingsButtonAction();
                        if (isCancelable()) {
                            dismiss();
                        }
                    } else {
                        // Allow mode always closes after the callback.
                        listener.onAllowButtonAction();
                        dismiss();
                    }
                }
            }
        });

        negativeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelButtonAction();
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Routes any dismissal of the dialog to the fragment's dismiss().
        dismiss();
    }

    /**
     * Implemented by the host context to receive the three button outcomes.
     */
    public interface PermissionDialogListener {
        void onCancelButtonAction();

        void onAllowButtonAction();

        void onSettingsButtonAction();
    }
}
