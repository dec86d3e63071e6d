package base;

import androidx.fragment.app.DialogFragment;

/** The host's base for its dialogs: a DialogFragment whose view lookups are cached by subclasses. */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Empties the subclass's cache of found views. */
    public void clearFindViewByIdCache() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }
}
