/*
 * Lists Gabinete videos fetched from the REST API, and tapping a row plays that video in
 * YouTubeFullScreenActivity by its id. Each list load also starts a separate background lookup for
 * a live video on the configured YouTube channel. That lookup shows the live button, wired to play
 * the video, when one is found, and hides the button otherwise.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import br.com.ixnorio.primespotcity.Activities.YouTube.YouTubeFullScreenActivity;
import br.com.ixnorio.primespotcity.Api.VideosYoutubeResponse;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemGabinete;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import com.google.gson.Gson;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.BooleanRes;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list_gabinete)
public class ListGabineteFragment extends ListFragment {

    @BooleanRes boolean showAovivo;
    @StringRes String youtubeChannelId;
    @StringRes String gabineteOnline;
    @ViewById ConstraintLayout btnAovivo;

    /**
     * Sets the base-class configuration before init and setupAdapter read it: square thumbnail
     * rows and this screen's banner image.
     */
    public ListGabineteFragment() {
        contentType = ContentType.GABINETE;
        hasThumbnail = true;
        itemRowRes = R.layout.list_content_item_square;
        backgroundRes = R.drawable.bg_gabinete;
    }

    @Override
    GenericListModel getList() {
        // Runs on its own background thread, so the list fetch below does not wait for the
        // live-video lookup.
        buscaVideoAoVivo();
        return new GenericListModel<>().setItens(restApi.getGabineteList());
    }

    @Override
    public String getTitle() {
        return gabineteOnline;
    }

    @Override
    public String getSubtitle() {
        // An empty subtitle leaves the header's subtitle view hidden.
        return "";
    }

    @Override
    public void onListItemClicked(ListItem item) {
        Intent intent = new Intent(getActivity(), YouTubeFullScreenActivity.class);
        // Assumes every row is an ItemGabinete; the header row never reaches here because it has
        // no click listener.
        intent.putExtra("video", ((ItemGabinete) item).getVideoId());
        startActivity(intent);
    }

    @Background
    void buscaVideoAoVivo() {
        // When the flag is off or the channel id is missing, the button is neither shown nor
        // hidden, so it keeps its layout state.
        if (showAovivo && youtubeChannelId != null && !youtubeChannelId.isEmpty()) {
            VideosYoutubeResponse res = youtubeApi.getVideoAoVivo(youtubeChannelId, "YOUR_YOUTUBE_API_KEY");

            Log.d("MainFragment", "buscaVideoAoVivo: " + new Gson().toJson(res));

            if (res != null && res.getItems() != null && !res.getItems().isEmpty()) {
                // Only the first returned video is used.
                final String idVideo = res.getItems().get(0).getVideoId();

                showVideoAoVivo(idVideo);
            } else {
                hideVideoAoVivo();
            }
        }
    }

    @UiThread
    void showVideoAoVivo(final String idVideo) {
        // The lookup may end after the view is gone, when btnAovivo has been nulled.
        if (btnAovivo == null) return;
        btnAovivo.setVisibility(View.VISIBLE);
        btnAovivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), YouTubeFullScreenActivity.class);
                // The id captured when the lookup finished is the one that plays.
                it.putExtra("video", idVideo);
                startActivity(it);
            }
        });
    }

    @UiThread
    void hideVideoAoVivo() {
        if (btnAovivo != null)
            btnAovivo.setVisibility(View.GONE);
    }
}
