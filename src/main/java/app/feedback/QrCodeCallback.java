/*
 * Wraps a one-argument function that shows a non-null Bitmap in the fragment's QR code ImageView
 * and does nothing when the bitmap is null or the view is not found.
 */
package app.feedback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.module.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class QrCodeCallback extends Lambda implements Function1 {

    final FeedbackDialogFragment fragment;

    QrCodeCallback(FeedbackDialogFragment feedbackDialogFragment) {
        super(1);
        this.fragment = feedbackDialogFragment;
    }

    public final void showQrCode(Bitmap bitmap) {
        ImageView imageView;
        if (bitmap != null && (imageView = (ImageView) this.fragment.findCachedViewById(R.id.ivVodQrCode)) != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public Object invoke(Object bitmap) {
        showQrCode((Bitmap) bitmap);
        return Unit.INSTANCE;
    }
}
