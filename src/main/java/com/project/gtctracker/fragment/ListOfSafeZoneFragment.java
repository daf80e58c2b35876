/*
 * Lists the safe zones (fences) of one device, passed in the "item" argument, and lets the user
 * add, edit or toggle them. Each onResume waits 400 ms, then fetches all fences from the server
 * and builds a SafeZoneAdapter from the entry whose device id matches that device. Row actions
 * arrive as SendFence events on the greenrobot EventBus: a set isActive sends a status change that
 * reloads the list on success, and a null one opens the map screen for editing. A separate RxJava
 * subject replays the edit and disable guide tips on demand. loadingDialog is shared by the toggle
 * and the reload, so a toggle's dialog stays up until the reload after it ends.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.GuidePage;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.adapter.SafeZoneAdapter;
import com.project.gtctracker.event.SendFence;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.FenceModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.FloatingActionButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListOfSafeZoneFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    RecyclerView list;
    FloatingActionButton add;
    private SafeZoneAdapter adapter;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that builds the
     * fragment; it posts the delayed list load from onResume.
     */
    private Handler handler = new Handler();
    /**
     * Shared between deviceStatusFence and getList; getList(true) reuses the dialog a toggle
     * opened and dismisses it when the reload ends.
     */
    private DialogFragment loadingDialog;
    /**
     * The device whose fences are shown, or null if no arguments were given; it is passed on to
     * the add and edit screens, and its pkId picks which fence entry is listed.
     */
    private DeviceInformation information;
    private Call<String> callGet;
    /**
     * Set in onSubscribe of the guide-again observer and disposed in onDestroyView.
     */
    private Disposable guideAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListOfSafeZoneFragment.class.getName());
        add = view.findViewById(R.id.add);
        list = view.findViewById(R.id.recyclerview);
        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("item");
        }
        // Checked first so a recreated view of the same instance does not register twice; the
        // registration is removed only in onDetach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        // The add button starts visible; getList hides it once the device has at least one fence.
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(view1 -> {
            // Unlike the edit path in getEvent, no "info" fence is put in the bundle, only the
            // device.
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", information);
            // Both preferences open SafeZoneFragmentNeshan; only the tag follows the default map.
            if (PreferenceHandler.getDefaultMap(getActivity()))
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragmentNeshan(), bundle, true, 1, getString(R.string.safe_zone_fm));
            else
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragmentNeshan(), bundle, true, 1, getString(R.string.safe_zone_fm_neshan));

        });



        // Each value on this subject replays the tips for the first row's edit and active
        // controls, delivered on the main thread.
        com.project.gtctracker.event.EventBus.getInstance().getShowGuideAgainSafeZoneSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                guideAgain = d;
            }

            @Override
            public void onNext(Integer integer) {
                try {
                    // Clearing both flags first makes the check below pass, so the edit tip is
                    // always shown again, and the disable tip follows once it is dismissed.
                    PreferenceHandler.setGuideSafeZoneDisable(getContext(), false);
                    PreferenceHandler.setGuideSafeZoneEdit(getContext(), false);
                    if (!PreferenceHandler.getGuideSafeZoneEdit(getContext())) {
                        // If adapter is still null, for example before the first list load, this
                        // throws and the empty catch below means no guide is shown.
                        GuidePage.show(getActivity(), adapter.getParentGuide(),
                                getString(R.string.guide_safe_zone_edit_title),
                                getString(R.string.guide_safe_zone_edit_description),
                                new GuidePage.onGuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        PreferenceHandler.setGuideSafeZoneEdit(getContext(), true);
                                        GuidePage.show(getActivity(), adapter.getActiveGuide(),
                                                getString(R.string.guide_safe_zone_disable_title),
                                                getString(R.string.guide_safe_zone_disable_description),
                                                new GuidePage.onGuideListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        // Only a dismissal through the guide listener marks
                                                        // the disable tip as seen; the button listener does
                                                        // nothing.
                                                        PreferenceHandler.setGuideSafeZoneDisable(getContext(), true);
                                                    }
                                                }, new GuidePage.onBtnListener() {
                                                    @Override
                                                    public void onDismiss(View view) {

                                                    }
                                                });
                                    }
                                }, new GuidePage.onBtnListener() {
                                    @Override
                                    public void onDismiss(View view) {

                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }

        });
        return view;
    }


    @Override
    public void onDetach() {
        // Pairs with the register in onCreateView; after this no SendFence events reach the
        // fragment.
        EventBus.getDefault().unregister(this);
        // Restores the activity's direct button on leaving; if the activity is missing or not a
        // MainActivity, the exception is only printed.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Subscribe
    public void getEvent(SendFence event) {
        // a set isActive toggles the fence, otherwise the fence is opened for editing
        if (event.isActive != null) {
            // The status change runs 150 ms later on a new Handler bound to the thread delivering
            // the event, not inside the event delivery itself.
            new Handler().postDelayed(() -> deviceStatusFence(event.isActive, event.fence.getId()), 150);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", information);
            // The fence goes under "info" next to the device, so the map screen receives the zone
            // to edit.
            bundle.putSerializable("info", event.fence);
            if (PreferenceHandler.getDefaultMap(getActivity()))
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragmentNeshan(), bundle, true, 1, getString(R.string.safe_zone_fm));
            else
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragmentNeshan(), bundle, true, 1, getString(R.string.safe_zone_fm_neshan));

        }

    }


    private void deviceStatusFence(Integer isActive, Integer id) {
        // On success this dialog is left open, so the getList(true) refresh can dismiss it when it
        // finishes.
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().deviceStatusFence(isActive, id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismisses at once for any body other than "OK"; on "OK" the dialog stays up for
                // the reload.
                if (!"OK".equals(response.body())) loadingDialog.dismiss();
                if (response.body() != null) {
                    if (response.body().equals("OK")) {
                        try {
                            // An isActive of 0 means the zone was turned off; any other value is
                            // reported as activated.
                            if (isActive == 0) {
                                Toaster.toast(getActivity(), getString(R.string.specified_safe_zone_has_been_disabled));
                            } else {
                                Toaster.toast(getActivity(), getString(R.string.specified_safe_zone_activated));
                            }
                            // Passing true skips opening a second loading dialog, because the one
                            // from this toggle is still showing.
                            getList(true);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }


                    }
                } else {
                    // A null body, as on an error status, makes it read the error body; if reading
                    // fails, result stays null and is still passed to the toast.
                    String result = null;
                    try {
                        result = ErrorHandler.retrunEror(response.errorBody().string(), getActivity());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Toaster.toast(getActivity(), result);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getString(R.string.problem_with_server));
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

        });


    }

    private void getList(boolean isFromDisable) {
        // Only a plain load opens a dialog; after a toggle the open one is reused.
        if (!isFromDisable)
            loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);

        callGet = ServiceHelper.getInstance().deviceFences();
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic List<FenceModel> type, so Gson builds
                        // FenceModel items rather than generic maps.
                        Type listType = new TypeToken<List<FenceModel>>() {
                        }.getType();
                        List<FenceModel> listObject = gson.fromJson(response.body(), listType);

                        // Clears the old adapter's rows and the RecyclerView's child views before
                        // new data is bound.
                        if (adapter != null) {
                            adapter.remove();
                            list.removeAllViews();
                        }
                        // If several entries share the device id, the last one wins; if none
                        // matches, adapter keeps its earlier instance, or stays null on the first
                        // load.
                        for (FenceModel object : listObject) {
                            if (object.getDeviceId() == information.getPkId()) {
                                adapter = new SafeZoneAdapter(object.getFence(), getActivity());
                            }
                        }

                        list.setAdapter(adapter);
                        // With no fences, the add guide shows until its dismissal is stored; with
                        // at least one fence the add button is hidden instead.
                        if ((adapter == null || adapter.getItemCount() == 0)) {
                            if (!PreferenceHandler.getGuideSafeZonePageAdd(getActivity())) {
                                GuidePage.show(getActivity(), add,
                                        getString(R.string.guide_add_safezone_title),
                                        getString(R.string.guide_add_safezone_description),
                                        new GuidePage.onGuideListener() {
                                            @Override
                                            public void onDismiss(View view) {
                                                PreferenceHandler.setGuideSafeZonePageAdd(getActivity(), true);
                                            }
                                        }, new GuidePage.onBtnListener() {
                                            @Override
                                            public void onDismiss(View view) {

                                            }
                                        });
                            }
                        } else {
                            add.setVisibility(View.GONE);
                        }

                    } else if (response.code() != 204) {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    }
                    // Dismisses the dialog once the status branches above have run, for 200, 204
                    // and error codes alike.
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getString(R.string.problem_with_server));
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onResume() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListOfSafeZoneFragment.class.getName());
        // The load runs 400 ms after each resume, so coming back from the map screen refreshes the
        // list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getList(false);
            }
        }, 400);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Resets the active-screen marker that onCreateView and onResume set.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        // Ends the subscription made in onCreateView; the next view makes its own.
        guideAgain.dispose();
        super.onDestroyView();
    }

}
