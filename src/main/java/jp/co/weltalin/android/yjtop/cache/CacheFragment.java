package jp.co.weltalin.android.yjtop.cache;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.weltalin.android.stream.common.model.CacheItem;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;

/**
 * Shows one saved article in a {@link CacheView}. A saved article is the JSON of a
 * {@link CacheItem} in the app's files, {@code cache/<article id>.json}; without one (or one
 * without a title) there is nothing to show and the screen closes. An article saved without its
 * time shows the time the opening list gave. Its links open in the browser; the header's up
 * button closes the screen, its edit button starts the voice search and its browser button opens
 * the article's page.
 */
public class CacheFragment extends Fragment implements ActionHandler, HeaderClickListener {

    private static final String ARG_ARTICLE_ID = "article_id";
    private static final String ARG_TIMESTAMP = "timestamp";

    private CacheHost host;
    private CacheItem item;

    public static CacheFragment newInstance(String articleId, long timestamp) {
        Bundle args = new Bundle();
        args.putString(ARG_ARTICLE_ID, articleId);
        args.putLong(ARG_TIMESTAMP, timestamp);
        CacheFragment fragment = new CacheFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (CacheHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cache, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        item = load(requireContext(), requireArguments().getString(ARG_ARTICLE_ID));
        if (item == null || item.title == null) {
            host.finishSelf();
            return;
        }
        if (item.date == 0L) {
            item.date = requireArguments().getLong(ARG_TIMESTAMP);
        }
        ((CacheHeaderView) ((AppCompatActivity) requireActivity()).getSupportActionBar().getCustomView()).setOnClickListener(this);
        CacheView cacheView = view.findViewById(R.id.cache_view);
        cacheView.bind(item, new ImageLoader(), VisitedList.getInstance(), this);
    }

    private static CacheItem load(Context context, String articleId) {
        File file = new File(new File(context.getFilesDir(), "cache"), articleId + ".json");
        try {
            return CacheItem.parse(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    public void onAction(String url) {
        if (!TextUtils.isEmpty(url)) {
            BrowserActivity.start(requireContext(), url);
        }
    }

    @Override
    public void onUpClick(View v) {
        host.finishSelf();
    }

    @Override
    public void onEditClick(View v) {
        host.checkAudioPermission();
    }

    @Override
    public void onBrowserClick(View v) {
        onAction(item.title.url);
    }
}
