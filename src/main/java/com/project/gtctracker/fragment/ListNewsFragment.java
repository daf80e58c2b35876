/*
 * Shows the news list: creating the view marks this screen as active, asks the server for news,
 * and saves locally each item whose id is above the last saved id. It then fills the RecyclerView
 * from the local News store. The list is built from that store whether the request succeeds,
 * returns an error code or fails outright, so news saved earlier still appear. Tapping an item
 * opens FragmentDetailNotification with its subject and text. The active-screen preference set
 * here is reset to "first" when the view is destroyed.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.gtctracker.FragmentDetailNotification;
import com.project.gtctracker.R;
import com.project.gtctracker.adapter.AdapterClick;
import com.project.gtctracker.adapter.NewsAdapter;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.News;
import com.project.gtctracker.model.NewsModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListNewsFragment extends Fragment {


    /**
     * Assigned in onCreateView and used by both network callbacks, which run only after the view
     * exists.
     */
    RecyclerView mRecyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListNewsFragment.class.getName());
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The request only starts here; the callbacks fill the list later, after this method has
        // returned the view.
        getNews();
        // Opening this screen clears the news badge flag, whatever the request later returns.
        PreferenceHandler.setBageNotification(getActivity(), false);
        return view;
    }


    private void getNews() {
        News.getAll(getActivity());
        ServiceHelper.getInstance().getNews(0).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    // 200 carries news, 204 means nothing to add and shows nothing, and any other
                    // code shows the server's error text.
                    if (response.code() == 200) {
                        NewsModel newsModel = new Gson().fromJson(response.body(), NewsModel.class);
                        if (newsModel != null) {
                            if (newsModel.getNews().size() != 0) {
                                for (News news : newsModel.getNews()) {

                                    // only news newer than the last stored one are saved locally
                                    if (news.getNewsId() > PreferenceHandler.getLastNewsId(getActivity())) {
                                        News.insert(getActivity(), news);
                                        // The stored last id moves with each insert, so later
                                        // items in the same batch are compared against it: with 10
                                        // stored, items 11 then 12 are both saved and leave 12,
                                        // while 12 then 11 saves only 12.
                                        PreferenceHandler.setLastNewsId(getActivity(), news.getNewsId());
                                    }
                                }
                            }
                        }
                    } else if (response.code() != 204) {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    }
                    // The adapter reads the local store, not newsModel, so it holds news saved in
                    // earlier sessions as well as any just inserted.
                    mRecyclerView.setAdapter(new NewsAdapter(News.getAll(getActivity()), new AdapterClick<News>() {
                        @Override
                        public void onClick(News object, int pos, boolean longCkeck) {
                            Intent intent = new Intent(getActivity(), FragmentDetailNotification.class);
                            intent.putExtra("subject", object.getSubject());
                            intent.putExtra("newsText", object.getNewsText());
                            startActivity(intent);
                        }
                    }));

                } catch (Exception ignored) {
                    // Any exception in the block, such as a parse error or a detached fragment, is
                    // only printed; if it comes before setAdapter the list is not filled.
                    ignored.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // With no response at all, the list still shows whatever news were stored
                    // locally.
                    mRecyclerView.setAdapter(new NewsAdapter(News.getAll(getActivity()), new AdapterClick<News>() {
                        @Override
                        public void onClick(News object, int pos, boolean longCkeck) {
                            Intent intent = new Intent(getActivity(), FragmentDetailNotification.class);
                            intent.putExtra("subject", object.getSubject());
                            intent.putExtra("newsText", object.getNewsText());
                            startActivity(intent);
                        }
                    }));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

        });
    }


    @Override
    public void onDestroyView() {
        // Resets the active-screen marker that onCreateView set.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();

    }
}
