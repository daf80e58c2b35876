/*
 * Fetches the alarms of every stored device in one request and lists them, one row per alarm; a
 * tap opens a detail screen for that alarm. onCreateView sets up the RecyclerView and starts the
 * request, and the adapter is attached only when a 200 response parses, so on any error the list
 * stays empty. Each row shows the alarm's mode text, its device name looked up locally by device
 * id, and its creation time turned into a date by GeneralHelper.getPersianDateFromMillis.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.NotificationDetail;
import com.project.gtctracker.NotificationDetailNeshan;
import com.project.gtctracker.R;
import com.project.gtctracker.adapter.AdapterClick;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.Alarm;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The alarm messages of the user's devices, newest first: the messages tab of NotificationFragment.
 * A row opens the alarm on the map the settings choose, NotificationDetail (Google) or
 * NotificationDetailNeshan.
 */
public class ListMessageFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the network callback to attach the adapter.
     */
    RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Called after the layout manager is set, so the adapter attached in the callback can lay
        // out its rows.
        getAlarms();
        return view;
    }

    /**
     * Asks for the alarms of every stored device and lists them.
     */
    private void getAlarms() {
        // The request body is a JSON array of the devices' pk ids; ids 5 and 9 give "[5,9]", and
        // with no stored devices it is "[]".
        JSONArray devices = new JSONArray();
        for (DeviceInformation device : DeviceInformation.getAll(getActivity())) {
            devices.put(device.getPkId());
        }
        // enqueue is asynchronous; on Android, Retrofit runs these callbacks on the main thread,
        // so touching views there works.
        ServiceHelper.getInstance().userDeviceAlarms(devices.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Only 200 counts as success; any other code has its error body turned into a
                    // message by ErrorHandler and toasted.
                    if (response.code() == 200) {
                        // The TypeToken carries the generic List<Alarm> type, which a plain class
                        // literal could not.
                        List<Alarm> alarms = new Gson().fromJson(response.body(), new TypeToken<List<Alarm>>() {
                        }.getType());
                        // The listener ignores the position and long-click flag and only opens the
                        // tapped alarm.
                        mRecyclerView.setAdapter(new MessageAdapter(alarms, (alarm, pos, longCkeck) -> openDetail(alarm)));
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    }
                } catch (Exception e) {
                    // Any exception while parsing or toasting is only printed, and the list keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The fragment may already be detached when the request fails, so the toast is
                // skipped without an activity.
                if (getActivity() != null) {
                    Toaster.toast(getActivity(), R.string.check_internet);
                }
            }
        });
    }

    /**
     * Opens the alarm's detail with the extras both detail screens read.
     */
    private void openDetail(Alarm alarm) {
        // getDefaultMap true picks NotificationDetail, false picks NotificationDetailNeshan; both
        // read the same three extras.
        Intent intent = new Intent(getActivity(), PreferenceHandler.getDefaultMap(getActivity())
                ? NotificationDetail.class : NotificationDetailNeshan.class);
        intent.putExtra("item", alarm);
        // The device id is narrowed to int for the "idDevice" extra.
        intent.putExtra("idDevice", (int) alarm.getDeviceId());
        intent.putExtra("idAlarm", alarm.getId());
        startActivity(intent);
    }

    /**
     * One row per alarm: its name, its device's name and its time.
     */
    private static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

        /**
         * Held by reference, so the rows reflect this list as it was parsed.
         */
        private final List<Alarm> items;
        private final AdapterClick<Alarm> click;

        MessageAdapter(List<Alarm> items, AdapterClick<Alarm> click) {
            this.items = items;
            this.click = click;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Alarm alarm = items.get(position);
            holder.title.setText(alarm.getAlarmMode(holder.itemView.getContext()));
            // A null result means no stored device has this id; the row then shows an empty device
            // name.
            DeviceInformation device = DeviceInformation.getDeviceWithId(holder.itemView.getContext(), alarm.getDeviceId());
            holder.device.setText(device == null ? "" : device.getDeviceName());
            try {
                // The created-at string is parsed as yyyy-MM-dd HH:mm:ss with Locale.US, so
                // parsing does not depend on the phone's locale.
                holder.date.setText(GeneralHelper.getPersianDateFromMillis(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US).parse(alarm.getCreatedAt()).getTime()));
            } catch (Exception e) {
                // If parsing fails, or the value is null, the row falls back to the raw string.
                holder.date.setText(alarm.getCreatedAt());
            }
            // The position is read when the row is tapped, not when it is bound, because recycled
            // holders change position.
            holder.itemView.setOnClickListener(v -> click.onClick(alarm, holder.getAdapterPosition(), false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the three text views found once, so binding does not search the row each time.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, device, date;

            ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                device = view.findViewById(R.id.device);
                date = view.findViewById(R.id.date);
            }
        }
    }
}
