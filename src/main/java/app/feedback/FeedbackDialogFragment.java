/*
 * Shows a feedback dialog whose layout setup and submission are handed to PanelFeedback:
 * onViewCreated passes the inflated view to PanelFeedback.dialog, and onClick forwards every click
 * to PanelFeedback.submit. One static instance is kept, and Companion.create replaces it with a
 * fresh fragment carrying the business type and program name. Views are found through a per-id
 * cache that is emptied when the view is destroyed. Checked-change events record the chosen reason
 * text, touch listeners let reason buttons toggle on release, and onKey moves focus to the submit
 * button or dismisses the dialog.
 */
package app.feedback;

import app.portal.FeedbackPresenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.module.R;
import com.module.view.AutoRadioGroup;
import com.request.result.UserFeedBackResult;
import com.tordemex.adamantium.ui.PanelFeedback;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import qb.FeedbackListener;

import z9.BaseDialogFragment;

public final class FeedbackDialogFragment extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnKeyListener, FeedbackListener {

    /**
     * Companion that creates and exposes the shared static instance.
     */
    public static final Companion INSTANCE = new Companion(null);
    /**
     * Only one fragment is remembered: each create call overwrites it, so getInstance returns the
     * most recently created dialog, or null before any create.
     */
    private static FeedbackDialogFragment instance;

    /**
     * Selects the code in getReportCode and stays "vod" until create stores another value.
     */
    private String businessType = "vod";

    private final String tag = FeedbackDialogFragment.class.getSimpleName();

    private String programName = "";

    /**
     * Text of the most recently checked RadioButton; it stays empty until one is checked and is
     * not cleared when that button is unchecked.
     */
    private String selectedReason = "";

    /**
     * Like selectedReason, but set for any CompoundButton that reports a check.
     */
    private String lastCheckedText = "";

    private final FeedbackPresenter presenter = new FeedbackPresenter(this);

    /**
     * Cache for _$_findCachedViewById keyed by view id; it is public and mutable, and
     * onDestroyView empties it.
     */
    public Map<Integer, View> views = new LinkedHashMap();

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final FeedbackDialogFragment getInstance() {
            return FeedbackDialogFragment.getInstance();
        }

        /**
         * The null checks run before anything is replaced, so a null argument leaves the current
         * instance in place; otherwise a new fragment becomes the shared instance and the two
         * arguments are written into it through the static setters.
         */
        public final FeedbackDialogFragment create(String bussinessType, String programName) {
            Intrinsics.checkNotNullParameter(bussinessType, "bussinessType");
            Intrinsics.checkNotNullParameter(programName, "programName");
            setInstance(new FeedbackDialogFragment());
            FeedbackDialogFragment dialogFragmentInstance = getInstance();
            Intrinsics.checkNotNull(dialogFragmentInstance);
            FeedbackDialogFragment.setBusinessType(dialogFragmentInstance, bussinessType);
            FeedbackDialogFragment dialogFragmentInstance2 = getInstance();
            Intrinsics.checkNotNull(dialogFragmentInstance2);
            FeedbackDialogFragment.setProgramName(dialogFragmentInstance2, programName);
            FeedbackDialogFragment dialogFragmentInstance3 = getInstance();
            Intrinsics.checkNotNull(dialogFragmentInstance3);
            return dialogFragmentInstance3;
        }

        public final void setInstance(FeedbackDialogFragment feedbackDialogFragment) {
            FeedbackDialogFragment.setInstance(feedbackDialogFragment);
        }
    }

    /**
     * Static entry points that run a one-argument Kotlin function after a null check; invokeBitmap
     * also casts the result, so any non-null result that is not a Bitmap throws
     * ClassCastException.
     */
    public static void invokeVoid(Function1 function1, Object obj) {
        callVoid(function1, obj);
    }

    public static Bitmap invokeBitmap(Function1 function1, Object obj) {
        return callBitmap(function1, obj);
    }

    public static void invokeUnit(Function1 function1, Object obj) {
        callUnit(function1, obj);
    }

    public static final FeedbackDialogFragment getInstance() {
        return instance;
    }

    /**
     * Static setters write the private fields of the given fragment, which is how Companion.create
     * fills them.
     */
    public static final void setBusinessType(FeedbackDialogFragment fragment, String str) {
        fragment.businessType = str;
    }

    public static final void setInstance(FeedbackDialogFragment fragment) {
        instance = fragment;
    }

    public static final void setProgramName(FeedbackDialogFragment fragment, String str) {
        fragment.programName = str;
    }

    @Override // z9.BaseDialogFragment
    public void _$_clearFindViewByIdCache() {
        this.views.clear();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the InputPasswordDialog theme; setStyle has to run here, before the dialog
        // itself is built.
        setStyle(1, R.style.InputPasswordDialog);
    }

    /**
     * Returns the cached view for the id, or else looks it up under the fragment's root view and
     * caches it. It returns null when there is no root view yet or the id is absent, and misses
     * are not cached, so a later call looks again.
     */
    public View _$_findCachedViewById(int i) {
        View view = this.views.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View viewFindViewById = view2.findViewById(i);
        if (viewFindViewById != null) {
            this.views.put(Integer.valueOf(i), viewFindViewById);
            return viewFindViewById;
        }
        return null;
    }

    @Override // qb.FeedbackListener
    public void onError(String errCode) {
        Intrinsics.checkNotNullParameter(errCode, "errCode");
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.feedback_dialog_common, viewGroup, false);
    }

    @Override // z9.BaseDialogFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is torn down, so later lookups do not return views
        // from the destroyed layout.
        _$_clearFindViewByIdCache();
    }

    @Override // qb.FeedbackListener
    public void onFeedbackSubmitted(UserFeedBackResult bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
    }

    /**
     * Maps businessType to a report code: "vod" gives "6", "live" gives "7", "back" gives "10"
     * when isSubmit is false and "" when it is true, and any other type gives "". The hash
     * comparisons only pick a branch; each branch still checks with equals, so another string with
     * a matching hash falls through to "".
     */
    private final String getReportCode(boolean isSubmit) {
        String str = this.businessType;
        int iHashCode = str.hashCode();
        if (iHashCode != 116939) {
            if (iHashCode != 3015911) {
                return (iHashCode == 3322092 && str.equals("live")) ? "7" : "";
            }
            if (str.equals("back")) {
                // isSubmit ^ true is the negation of isSubmit.
                return isSubmit ^ true ? "10" : "";
            }
            return "";
        }
        if (str.equals("vod")) {
            return "6";
        }
        return "";
    }

    // Default-argument form: isSubmit defaults to true when bit 0 of mask is set
    static String getReportCode$default(FeedbackDialogFragment fragment, boolean isSubmit, int mask, Object marker) {
        // Example: mask 1 with isSubmit false calls getReportCode(true), while mask 0 passes
        // isSubmit through unchanged; the marker argument is ignored.
        return fragment.getReportCode((mask & 1) != 0 ? true : isSubmit);
    }

    /**
     * On API level 19 only, every RadioButton child of feedback_vod_grp gets a zero-colour
     * drawable in place of its indicator. The method then makes this fragment the click listener
     * of the submit button and help-centre text and the checked-change listener of every reason
     * button. The checked-change listeners are set before the setChecked calls, so checking
     * abnormal exit fires onCheckedChanged and fills selectedReason with that button's text. Every
     * reason button also gets the release toggle.
     */
    private final void setupFeedbackOptions() {
        if (Build.VERSION.SDK_INT == 19) {
            int childCount = ((AutoRadioGroup) _$_findCachedViewById(R.id.feedback_vod_grp)).getChildCount();
            int i = 0;
            while (i < childCount) {
                int next = i + 1;
                AutoRadioGroup autoRadioGroup = (AutoRadioGroup) _$_findCachedViewById(R.id.feedback_vod_grp);
                View childAt = autoRadioGroup.getChildAt(i);
                RadioButton radioButton = childAt instanceof RadioButton ? (RadioButton) childAt : null;
                if (radioButton != null) {
                    radioButton.setButtonDrawable(new ColorDrawable(0));
                }
                i = next;
            }
        }
        ((Button) _$_findCachedViewById(R.id.vod_feedback_submit)).setOnClickListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_abnormal_exit)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_blank_screen_or_video_not_sync)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_audio_and_video_not_sync)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_not_play)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_repeat_play)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_image_resolution_not_suitable)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_resolution_too_low)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_program_details_error)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_sync_error)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_others)).setOnCheckedChangeListener(this);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_abnormal_exit)).setChecked(true);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_blank_screen_or_video_not_sync)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_audio_and_video_not_sync)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_not_play)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_repeat_play)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_image_resolution_not_suitable)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_resolution_too_low)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_program_details_error)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_sync_error)).setChecked(false);
        ((RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_others)).setChecked(false);
        RadioButton abnormalExitButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_abnormal_exit);
        Intrinsics.checkNotNullExpressionValue(abnormalExitButton, "fb_btn_vod_abnormal_exit");
        bindTouchToggle(abnormalExitButton);
        RadioButton blankScreenButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_blank_screen_or_video_not_sync);
        Intrinsics.checkNotNullExpressionValue(blankScreenButton, "fb_btn_vod_blank_screen_or_video_not_sync");
        bindTouchToggle(blankScreenButton);
        RadioButton audioVideoNotSyncButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_audio_and_video_not_sync);
        Intrinsics.checkNotNullExpressionValue(audioVideoNotSyncButton, "fb_btn_vod_audio_and_video_not_sync");
        bindTouchToggle(audioVideoNotSyncButton);
        RadioButton notPlayButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_not_play);
        Intrinsics.checkNotNullExpressionValue(notPlayButton, "fb_btn_vod_not_play");
        bindTouchToggle(notPlayButton);
        RadioButton repeatPlayButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_repeat_play);
        Intrinsics.checkNotNullExpressionValue(repeatPlayButton, "fb_btn_vod_repeat_play");
        bindTouchToggle(repeatPlayButton);
        RadioButton resolutionNotSuitableButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_image_resolution_not_suitable);
        Intrinsics.checkNotNullExpressionValue(resolutionNotSuitableButton, "fb_btn_vod_image_resolution_not_suitable");
        bindTouchToggle(resolutionNotSuitableButton);
        RadioButton resolutionTooLowButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_resolution_too_low);
        Intrinsics.checkNotNullExpressionValue(resolutionTooLowButton, "fb_btn_vod_resolution_too_low");
        bindTouchToggle(resolutionTooLowButton);
        RadioButton programDetailsErrorButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_program_details_error);
        Intrinsics.checkNotNullExpressionValue(programDetailsErrorButton, "fb_btn_vod_program_details_error");
        bindTouchToggle(programDetailsErrorButton);
        RadioButton syncErrorButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_sync_error);
        Intrinsics.checkNotNullExpressionValue(syncErrorButton, "fb_btn_sync_error");
        bindTouchToggle(syncErrorButton);
        RadioButton othersButton = (RadioButton) _$_findCachedViewById(R.id.fb_btn_vod_others);
        Intrinsics.checkNotNullExpressionValue(othersButton, "fb_btn_vod_others");
        bindTouchToggle(othersButton);
        ((TextView) _$_findCachedViewById(R.id.mTvVodHelpCenter)).setPaintFlags(8);
        ((TextView) _$_findCachedViewById(R.id.mTvVodHelpCenter)).getPaint().setAntiAlias(true);
        ((TextView) _$_findCachedViewById(R.id.mTvVodHelpCenter)).setOnClickListener(this);
    }

    /**
     * onKey calls this for key codes 21 and 22.
     */
    private final void focusSubmit() {
        ((Button) _$_findCachedViewById(R.id.vod_feedback_submit)).requestFocus();
    }

    /**
     * Removes the decor view's padding and sets the window's width and height to -1, then applies
     * the changed attributes. Each step is skipped when the dialog, window or decor view is
     * absent, so a call before the dialog exists does nothing.
     */
    private final void adjustDialogWindow() {
        WindowManager.LayoutParams attributes;
        Window window;
        View decorView;
        Dialog dialog = getDialog();
        if (dialog != null && (window = dialog.getWindow()) != null && (decorView = window.getDecorView()) != null) {
            decorView.setPadding(0, 0, 0, 0);
        }
        Dialog attributesDialog = getDialog();
        if (attributesDialog == null || (window = attributesDialog.getWindow()) == null) {
            attributes = null;
        } else {
            attributes = window.getAttributes();
        }
        if (attributes != null) {
            attributes.width = -1;
        }
        if (attributes != null) {
            attributes.height = -1;
        }
        if (attributes != null) {
            Dialog targetDialog = getDialog();
            Window targetWindow = targetDialog != null ? targetDialog.getWindow() : null;
            if (targetWindow != null) {
                targetWindow.setAttributes(attributes);
            }
        }
    }

    /**
     * The listener returns true and so consumes every touch; RadioButton's own click handling
     * never runs, and only onRadioButtonTouch changes the checked state.
     */
    private final void bindTouchToggle(final RadioButton radioButton) {
        radioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return FeedbackDialogFragment.onRadioButtonTouch(radioButton, view, motionEvent);
            }
        });
    }

    // Toggles the radio button on touch release and consumes the event
    private static final boolean onRadioButtonTouch(RadioButton radioButton, View v, MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(radioButton, "$radioButton");
        if (motionEvent.getAction() == 1) {
            // Unlike a plain radio click, this can uncheck a checked button; the change still
            // fires onCheckedChanged, which records text only on a check.
            radioButton.setChecked(!radioButton.isChecked());
        }
        return true;
    }

    private static final Bitmap callBitmap(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Bitmap) function1.invoke(obj);
    }

    private static final void callUnit(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }

    private static final void callVoid(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(buttonView, "buttonView");
        // Unchecks are ignored, so both fields keep the last checked text even after that button
        // is unchecked by touch.
        if (isChecked) {
            if (buttonView instanceof RadioButton) {
                this.selectedReason = ((RadioButton) buttonView).getText().toString();
            }
            this.lastCheckedText = buttonView.getText().toString();
        }
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key codes 21 and 22 move focus to the submit button and 82 dismisses the dialog, each
        // only while the dialog is showing. Returning true consumes the key, while any other key,
        // or a dialog that is not showing, returns false so default handling applies.
        if (keyCode != 21) {
            if (keyCode != 22) {
                if (keyCode == 82) {
                    Dialog currentDialog = getDialog();
                    if (currentDialog != null && currentDialog.isShowing()) {
                        dismiss();
                        return true;
                    }
                }
            } else {
                Dialog currentDialog = getDialog();
                if (currentDialog != null && currentDialog.isShowing()) {
                    focusSubmit();
                    return true;
                }
            }
        } else {
            Dialog currentDialog = getDialog();
            if (currentDialog != null && currentDialog.isShowing()) {
                focusSubmit();
                return true;
            }
        }
        return false;
    }

    private final void submitFeedback() {
        PanelFeedback.submit(this);
    }

    private final void emptyHook() {
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The inflated view is passed to PanelFeedback.dialog, so the setup of this layout happens
        // there.
        PanelFeedback.dialog(this, view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Every click delivered to this listener, whatever the view, leads to the same
        // PanelFeedback.submit call.
        PanelFeedback.submit(this);
    }
}
