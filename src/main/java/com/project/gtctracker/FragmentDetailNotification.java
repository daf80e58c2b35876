package com.project.gtctracker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.News;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one news item (an Activity, despite its name). The news list and the notification from API
 * 26 on send its "subject" and "newsText"; MainActivity sends only "newsId" and the notification
 * below API 26 only "id", and the item is then fetched with getNewsDetail.
 */
public class FragmentDetailNotification extends BaseActivity {

    TextView titleMain, toolbar_main_close_icon, subject, text;
    private DialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notification);
        titleMain = findViewById(R.id.toolbar_main_title);
        toolbar_main_close_icon = findViewById(R.id.toolbar_main_close_icon);
        subject = findViewById(R.id.subject);
        text = findViewById(R.id.text);
        titleMain.setText(R.string.news);
        toolbar_main_close_icon.setOnClickListener(v -> finish());
        // Once shown, MainActivity no longer opens this news on its start.
        PreferenceHandler.setOpenNewsNotification(this, false);

        Intent intent = getIntent();
        if (intent.hasExtra("newsText")) {
            subject.setText(intent.getStringExtra("subject"));
            text.setText(intent.getStringExtra("newsText"));
        } else {
            getDetail(intent.getIntExtra("newsId", intent.getIntExtra("id", 0)));
        }
    }

    /**
     * Fetches the news item and shows it; a failure shows the server's error or the connection
     * message.
     */
    private void getDetail(int newsId) {
        loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().getNewsDetail(newsId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    if (response.code() == 200) {
                        News news = new Gson().fromJson(response.body(), News.class);
                        subject.setText(news.getSubject());
                        text.setText(news.getNewsText());
                    } else {
                        Toaster.toast(FragmentDetailNotification.this,
                                ErrorHandler.retrunEror(response.errorBody().string(), FragmentDetailNotification.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingDialog.dismiss();
                Toaster.toast(FragmentDetailNotification.this, R.string.check_internet);
            }
        });
    }
}
