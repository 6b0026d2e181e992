/*
 * Holds one banner item's views. The image is looked up once at construction, while the optional
 * resolution label sits behind a ViewStub and is inflated only when setResolution first runs.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.common.ItemViewHolder;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BannerViewHolder extends ItemViewHolder
{
	public final ImageView bannerView;

	public BannerViewHolder(@NonNull ViewGroup parent) {
		super(parent, R.layout.mrgs_view_banner);

		bannerView = itemView.findViewById(R.id.banner);
	}

	public void setResolution(@Nullable String resolution) {
		// The stub exists only until its first inflate(), which replaces it in the hierarchy, so
		// later calls just update the text; a null resolution clears it.
		ViewStub stub = itemView.findViewById(R.id.resolution_stub);
		if(stub != null) {
			stub.inflate();
		}

		TextView textView = itemView.findViewById(R.id.resolution_text);
		if(textView != null) {
			textView.setText(resolution);
		}
	}
}
