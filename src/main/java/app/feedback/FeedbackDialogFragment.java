/*
 * Builds a dialog fragment that offers a set of radio-button feedback reasons and a submit button.
 * A static instance slot is filled by Companion.create, which makes a new fragment and sets its
 * business type and program name before returning it. Views are looked up through a per-instance
 * id cache that onDestroyView empties. Checking a reason stores its text, a touch release toggles
 * a reason, and remote keys either move focus to submit or dismiss the dialog. Setup after the
 * view exists and every click are passed to PanelFeedback.
 */
package app.feedback;

import app.portal.FeedbackPresenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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

import base.BaseDialogFragment;

public final class FeedbackDialogFragment extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnKeyListener, FeedbackListener {

    /**
     * INSTANCE is the single Companion object, through which callers reach the shared fragment and
     * create new ones.
     */
    public static final Companion INSTANCE = new Companion(null);
    /**
     * Holds the most recently set fragment and replaces any earlier one; it is null until
     * setInstance or Companion.create first runs.
     */
    private static FeedbackDialogFragment instance;

    /**
     * Chooses the result of getReportCode; it starts as "vod" until Companion.create overrides it.
     */
    private String businessType = "vod";

    private final String tag = FeedbackDialogFragment.class.getSimpleName();

    private String programName = "";

    /**
     * Set only when a RadioButton becomes checked; unchecking keeps the previous text.
     */
    private String selectedReason = "";

    /**
     * Set when any CompoundButton becomes checked, so it can also hold the text of a non-radio
     * button that selectedReason ignores.
     */
    private String lastCheckedText = "";

    private final FeedbackPresenter presenter = new FeedbackPresenter(this);

    /**
     * View cache keyed by resource id; findCachedViewById fills it and clearFindViewByIdCache
     * empties it.
     */
    public Map<Integer, View> views = new LinkedHashMap();

    public static final class Companion {
        /**
         * The marker parameter is not used; this constructor only delegates to the private one,
         * and the Companion holds no state.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final FeedbackDialogFragment getInstance() {
            return FeedbackDialogFragment.getInstance();
        }

        /**
         * Each call makes a new fragment and stores it as the shared instance before setting its
         * fields through the static setters, so the returned fragment is the one getInstance now
         * gives. Both arguments must be non-null or checkNotNullParameter throws.
         */
        public final FeedbackDialogFragment create(String bussinessType, String programName) {
            Intrinsics.checkNotNullParameter(bussinessType, "bussinessType");
            Intrinsics.checkNotNullParameter(programName, "programName");
            setInstance(new FeedbackDialogFragment());
            FeedbackDialogFragment fragmentForType = getInstance();
            Intrinsics.checkNotNull(fragmentForType);
            FeedbackDialogFragment.setBusinessType(fragmentForType, bussinessType);
            FeedbackDialogFragment fragmentForName = getInstance();
            Intrinsics.checkNotNull(fragmentForName);
            FeedbackDialogFragment.setProgramName(fragmentForName, programName);
            FeedbackDialogFragment createdFragment = getInstance();
            Intrinsics.checkNotNull(createdFragment);
            return createdFragment;
        }

        public final void setInstance(FeedbackDialogFragment feedbackDialogFragment) {
            FeedbackDialogFragment.setInstance(feedbackDialogFragment);
        }
    }

    /**
     * The three invoke helpers apply a one-argument function to an argument after checking that
     * the function is non-null. invokeBitmap also casts the result to Bitmap, which throws if the
     * function returns another type.
     */
    public static void invokeVoid(Function1 function, Object argument) {
        callVoid(function, argument);
    }

    public static Bitmap invokeBitmap(Function1 function, Object argument) {
        return callBitmap(function, argument);
    }

    public static void invokeUnit(Function1 function, Object argument) {
        callUnit(function, argument);
    }

    public static final FeedbackDialogFragment getInstance() {
        return instance;
    }

    /**
     * The static setters write the fields of the given fragment directly, and they are how
     * Companion.create fills in a new fragment.
     */
    public static final void setBusinessType(FeedbackDialogFragment fragment, String businessType) {
        fragment.businessType = businessType;
    }

    public static final void setInstance(FeedbackDialogFragment fragment) {
        instance = fragment;
    }

    public static final void setProgramName(FeedbackDialogFragment fragment, String programName) {
        fragment.programName = programName;
    }

    @Override // base.BaseDialogFragment
    public void clearFindViewByIdCache() {
        // Called from onDestroyView; after it, the next lookup of each id searches the view
        // hierarchy again.
        this.views.clear();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle has to run before the dialog is created for the no-title style and theme to
        // take effect, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.InputPasswordDialog);
    }

    /**
     * Returns the cached view for an id, otherwise searches the current root view and caches a
     * hit. Misses are not cached, so a later call tries again. Before the view exists, and after
     * it is destroyed, getView is null and the result is null unless the cache still holds that
     * id.
     */
    public View findCachedViewById(int id) {
        View view = this.views.get(id);
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        if (found != null) {
            this.views.put(id, found);
            return found;
        }
        return null;
    }

    @Override // app.feedback.FeedbackListener
    public void onError(String errCode) {
        // The error code is only checked for null; nothing else is done with it here.
        Intrinsics.checkNotNullParameter(errCode, "errCode");
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.feedback_dialog_common, viewGroup, false);
    }

    @Override // base.BaseDialogFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache once the view hierarchy is gone stops findCachedViewById from
        // returning views of the old hierarchy after a new one is created.
        clearFindViewByIdCache();
    }

    @Override // app.feedback.FeedbackListener
    public void onFeedbackSubmitted(UserFeedBackResult bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
    }

    /**
     * Each branch compares hashCode first and then confirms with equals, so only the exact strings
     * match. "vod" gives "6" and "live" gives "7". "back" gives "10" when isSubmit is false and ""
     * when it is true. Any other type gives "".
     */
    private final String getReportCode(boolean isSubmit) {
        String type = this.businessType;
        int hash = type.hashCode();
        if (hash != 116939) {
            if (hash != 3015911) {
                return (hash == 3322092 && type.equals("live")) ? "7" : "";
            }
            if (type.equals("back")) {
                return !isSubmit ? "10" : "";
            }
            return "";
        }
        if (type.equals("vod")) {
            return "6";
        }
        return "";
    }

    // Default-argument form: isSubmit defaults to true when bit 0 of mask is set
    static String getReportCode$default(FeedbackDialogFragment fragment, boolean isSubmit, int mask, Object marker) {
        // For example, mask 1 with isSubmit false still passes true, while mask 0 passes isSubmit
        // through unchanged.
        return fragment.getReportCode((mask & 1) != 0 ? true : isSubmit);
    }

    private final void setupFeedbackOptions() {
        // Only on API 19 exactly, each RadioButton child of the group gets a transparent drawable
        // in place of its button graphic; children of other types are skipped.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            int childCount = ((AutoRadioGroup) findCachedViewById(R.id.feedback_vod_grp)).getChildCount();
            int i = 0;
            while (i < childCount) {
                int next = i + 1;
                View child = ((AutoRadioGroup) findCachedViewById(R.id.feedback_vod_grp)).getChildAt(i);
                RadioButton radioButton = child instanceof RadioButton ? (RadioButton) child : null;
                if (radioButton != null) {
                    radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                i = next;
            }
        }
        ((Button) findCachedViewById(R.id.vod_feedback_submit)).setOnClickListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_abnormal_exit)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_blank_screen_or_video_not_sync)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_audio_and_video_not_sync)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_not_play)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_repeat_play)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_image_resolution_not_suitable)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_resolution_too_low)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_program_details_error)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_sync_error)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_others)).setOnCheckedChangeListener(this);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_abnormal_exit)).setChecked(true);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_blank_screen_or_video_not_sync)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_audio_and_video_not_sync)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_not_play)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_repeat_play)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_image_resolution_not_suitable)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_resolution_too_low)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_program_details_error)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_sync_error)).setChecked(false);
        ((RadioButton) findCachedViewById(R.id.fb_btn_vod_others)).setChecked(false);
        // The listeners above were attached before abnormal exit was checked, so that check goes
        // through onCheckedChanged whenever it changes the state and records that text as the
        // default reason. Each button is then checked for null, which throws if the view was not
        // found, and given the touch toggle.
        RadioButton abnormalExitButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_abnormal_exit);
        Intrinsics.checkNotNullExpressionValue(abnormalExitButton, "fb_btn_vod_abnormal_exit");
        bindTouchToggle(abnormalExitButton);
        RadioButton blankScreenButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_blank_screen_or_video_not_sync);
        Intrinsics.checkNotNullExpressionValue(blankScreenButton, "fb_btn_vod_blank_screen_or_video_not_sync");
        bindTouchToggle(blankScreenButton);
        RadioButton audioVideoNotSyncButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_audio_and_video_not_sync);
        Intrinsics.checkNotNullExpressionValue(audioVideoNotSyncButton, "fb_btn_vod_audio_and_video_not_sync");
        bindTouchToggle(audioVideoNotSyncButton);
        RadioButton notPlayButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_not_play);
        Intrinsics.checkNotNullExpressionValue(notPlayButton, "fb_btn_vod_not_play");
        bindTouchToggle(notPlayButton);
        RadioButton repeatPlayButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_repeat_play);
        Intrinsics.checkNotNullExpressionValue(repeatPlayButton, "fb_btn_vod_repeat_play");
        bindTouchToggle(repeatPlayButton);
        RadioButton resolutionNotSuitableButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_image_resolution_not_suitable);
        Intrinsics.checkNotNullExpressionValue(resolutionNotSuitableButton, "fb_btn_vod_image_resolution_not_suitable");
        bindTouchToggle(resolutionNotSuitableButton);
        RadioButton resolutionTooLowButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_resolution_too_low);
        Intrinsics.checkNotNullExpressionValue(resolutionTooLowButton, "fb_btn_vod_resolution_too_low");
        bindTouchToggle(resolutionTooLowButton);
        RadioButton programDetailsErrorButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_program_details_error);
        Intrinsics.checkNotNullExpressionValue(programDetailsErrorButton, "fb_btn_vod_program_details_error");
        bindTouchToggle(programDetailsErrorButton);
        RadioButton syncErrorButton = (RadioButton) findCachedViewById(R.id.fb_btn_sync_error);
        Intrinsics.checkNotNullExpressionValue(syncErrorButton, "fb_btn_sync_error");
        bindTouchToggle(syncErrorButton);
        RadioButton othersButton = (RadioButton) findCachedViewById(R.id.fb_btn_vod_others);
        Intrinsics.checkNotNullExpressionValue(othersButton, "fb_btn_vod_others");
        bindTouchToggle(othersButton);
        ((TextView) findCachedViewById(R.id.mTvVodHelpCenter)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findCachedViewById(R.id.mTvVodHelpCenter)).getPaint().setAntiAlias(true);
        ((TextView) findCachedViewById(R.id.mTvVodHelpCenter)).setOnClickListener(this);
    }

    /**
     * onKey calls this for both the left and the right key, so either key jumps straight to the
     * submit button.
     */
    private final void focusSubmit() {
        ((Button) findCachedViewById(R.id.vod_feedback_submit)).requestFocus();
    }

    /**
     * Removes the decor padding and sets width and height to MATCH_PARENT so the dialog fills
     * the screen. It does nothing when there is no dialog or window yet.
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
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // Changing the returned attributes object does not by itself resize the window;
        // setAttributes applies the new width and height.
        if (attributes != null) {
            Dialog targetDialog = getDialog();
            Window targetWindow = targetDialog != null ? targetDialog.getWindow() : null;
            if (targetWindow != null) {
                targetWindow.setAttributes(attributes);
            }
        }
    }

    /**
     * The listener captures the given button and forwards every touch to onRadioButtonTouch, so
     * each bound button toggles on release independently of the others.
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
        // Returning true for every action consumes the whole gesture, so the button's own click
        // handling never runs, and a tap on a checked button unchecks it.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            radioButton.setChecked(!radioButton.isChecked());
        }
        return true;
    }

    private static final Bitmap callBitmap(Function1 function, Object argument) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (Bitmap) function.invoke(argument);
    }

    private static final void callUnit(Function1 function, Object argument) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(argument);
    }

    private static final void callVoid(Function1 function, Object argument) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(argument);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(buttonView, "buttonView");
        // Because the touch toggle lets a tap uncheck a reason, every reason can end up unchecked
        // while both fields still hold the last checked text.
        if (isChecked) {
            if (buttonView instanceof RadioButton) {
                this.selectedReason = ((RadioButton) buttonView).getText().toString();
            }
            this.lastCheckedText = buttonView.getText().toString();
        }
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // DPAD_LEFT and DPAD_RIGHT move focus to submit, and MENU dismisses. Each acts only while
        // the dialog is showing. Otherwise false is returned so default handling applies.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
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
        // Makes the same call as onClick and passes this fragment.
        PanelFeedback.submit(this);
    }

    private final void emptyHook() {
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // PanelFeedback receives the view after the superclass call. From this point getView is
        // set, so findCachedViewById can resolve ids.
        PanelFeedback.dialog(this, view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Each view registered with this listener, including the submit button and the help-centre
        // text in setupFeedbackOptions, leads to the same submit call; the clicked view is not
        // inspected.
        PanelFeedback.submit(this);
    }
}
