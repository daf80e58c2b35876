/*
 * Screen for renewing a tracked device. On creation it lists the stored devices in a spinner, then
 * fetches renewal plans and banks from the server behind a loader dialog, and keeps every control
 * disabled until the bank request answers. Two flags, isLoadPriceList and isLoadBankList, let
 * whichever successful answer arrives last close the loader, and a failure turns the loader into a
 * retry prompt. Spinner listeners hold the chosen device, plan and bank in fields. The send button
 * reads them to post a paid renewal and open the URL the server returns, and the renew button asks
 * for an emergency renewal of an expired device.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.event.SendDate;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.BankListModel;
import com.project.gtctracker.model.BuyModel;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.RenewPrice;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBuyAccount extends Fragment {
    Spinner sp_bank, sp_namePrice, spinnerDevice;
    Button send, btn_renew;
    /**
     * pkId of the device chosen in spinnerDevice, or null while the prompt row is selected; both
     * buttons refuse to act while it is null.
     */
    private Integer deviceId;
    private DialogLoder dialogLoder;
    private List<DeviceInformation> devicesInfo = new ArrayList<>();
    private String[] typeDevice;
    private DialogFragment loadingDialog;
    /**
     * isExpire mirrors the chosen device's expiry flag; the two load flags record which startup
     * request has succeeded, so the loader closes only once both are true.
     */
    private Boolean isExpire = false, isLoadBankList = false, isLoadPriceList = false;
    /**
     * Maps spinner position to device pkId; positions start at 1 because position 0 is the prompt
     * row.
     */
    private HashMap<Integer, Integer> hashmapDevice = new HashMap<>();
    private String[] nameList;
    private String[] timeList;
    private Integer[] priceList;
    private Integer[] priceIdList;
    private Integer[] idBankList;
    private String[] bankList;
    /**
     * Id of the bank picked in sp_bank, taken from idBankList at the same position; it is 0 until
     * a bank row is selected.
     */
    private int bankId;
    /**
     * Holds the id of the plan picked in sp_namePrice, copied from priceIdList; sendInformation
     * passes it as the time argument of deviceRenew. It starts at 0.
     */
    private int time;
    /**
     * Expiry flag per device-spinner position; index 0, the prompt, stays null.
     */
    private Boolean[] isExpireArrya;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_acc, container, false);
        // Records ControlFragment's name as the active fragment; onDestroyView resets it to
        // "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ControlFragment.class.getName());
        sp_bank = (Spinner) view.findViewById(R.id.sp_bank_list);
        spinnerDevice = (Spinner) view.findViewById(R.id.spinnerDevice);
        sp_namePrice = (Spinner) view.findViewById(R.id.sp_namePrice);
        send = (Button) view.findViewById(R.id.send);
        btn_renew = (Button) view.findViewById(R.id.btn_renew);
        // Guarded so a recreated view does not register twice, which EventBus would reject;
        // onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // All controls start disabled; getBankList re-enables them once the bank request gets any
        // HTTP response.
        sp_bank.setEnabled(false);
        spinnerDevice.setEnabled(false);
        send.setEnabled(false);
        btn_renew.setEnabled(false);
        sp_namePrice.setEnabled(false);

        devicesInfo = DeviceInformation.getAll(getActivity());

        // Arrays are one longer than the device list so index 0 can hold the prompt and device i
        // lands at position i+1. With two devices, typeDevice is [prompt, name0, name1] and
        // hashmapDevice is {1: pkId0, 2: pkId1}.
        typeDevice = new String[devicesInfo.size() + 1];
        isExpireArrya = new Boolean[devicesInfo.size() + 1];
        typeDevice[0] = getString(R.string.select_the_device);
        for (int i = 0; i < devicesInfo.size(); i++) {
            isExpireArrya[i + 1] = devicesInfo.get(i).getExpire();
            typeDevice[i + 1] = devicesInfo.get(i).getDeviceName();
            // Keyed by spinner position, so devices with the same name keep their own pkId.
            hashmapDevice.put(i + 1, devicesInfo.get(i).getPkId());
        }
        // Rows are drawn right-to-left when the saved language is fa or ar and left-to-right
        // otherwise; the bank and plan spinners repeat the same rule.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeDevice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerDevice.setAdapter(dataAdapter);
        spinnerDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // At position 0 this becomes null, which is never unboxed because both buttons
                // test deviceId first and deviceId is null there.
                isExpire = isExpireArrya[position];
                // Position 0, the prompt, has no entry and clears deviceId.
                if (hashmapDevice.get(position) != null && position > 0) {
                    deviceId = hashmapDevice.get(position);
                } else {
                    deviceId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        send.setOnClickListener(view1 -> {
                    // The device check comes first, so a missing device shows its own message
                    // before the plan is looked at.
                    if (deviceId == null) {
                        Toaster.toast(getActivity(), getString(R.string.please_specify_the_device));
                        return;
                    }
                    if (time >= 0)
                        sendInformation();
                    else
                        Toaster.toast(getActivity(), getString(R.string.pleas_complete_all_items));
                }
        );
        btn_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // This listener replaces the empty one set just above. A click checks for a chosen device,
        // then that the device is expired, and only then calls emergencyRenew.
        btn_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceId == null) {
                    Toaster.toast(getActivity(), getString(R.string.please_specify_the_device));
                } else if (!isExpire) {
                    Toaster.toast(getActivity(), getString(R.string.device_cannot_renewed_emergency));
                } else
                    emergencyRenew();

            }
        });
        // The loader stays up while getRenewPrice and getBankList run in parallel; the later of
        // the two successes dismisses it, and a failure switches it to a retry prompt.
        dialogLoder = new DialogLoder(getContext());
        dialogLoder.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialogLoder.show();
        getRenewPrice();
        getBankList();
        return view;
    }


    @Override
    public void onDetach() {
        // Pairs with the registration in onCreateView; MainActivity's showDirectBtn is then
        // called, and any exception from the cast or the call is logged and ignored.
        EventBus.getDefault().unregister(this);
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe
    public void getDate(SendDate event) {
    }

    //==================== send information to server
    private void sendInformation() {
        // Posts the user's pkId, the plan id in time, deviceId and bankId to deviceRenew. The
        // loader appears before the call and both callbacks dismiss it.
        Log.e("sendInformation", "userId:" + ((MainActivity) getActivity()).user.getPkId() + " time:" + time + "  deviceId:" + deviceId + "  bankId:" + bankId);

        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().deviceRenew(((MainActivity) getActivity()).user.getPkId(), time, deviceId, bankId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    // On 200 the body is parsed as a BuyModel and its URL is opened with
                    // ACTION_VIEW in whatever app handles it; other statuses and transport
                    // failures only close the loader, with no message.
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BuyModel>() {
                        }.getType();
                        BuyModel obj = gson.fromJson(response.body(), type);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUrl()));
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    //=================get renew price server

    private void getRenewPrice() {
        // Loads the plan list for the current user. On 200 it fills sp_namePrice and sets
        // isLoadPriceList; it closes the loader here only if the bank list has already loaded,
        // otherwise getBankList closes it when it succeeds.
        ServiceHelper.getInstance().getRenewPrice(((MainActivity) getActivity()).user.getPkId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<RenewPrice>>() {
                        }.getType();
                        List<RenewPrice> obj = gson.fromJson(response.body(), type);
                        setView(obj);
                        isLoadPriceList = true;
                        if (isLoadBankList)
                            dialogLoder.dismiss();

                    } else {
                        // A non-200 answer switches the loader to its failed state; its retry
                        // resets the loader and re-requests both lists, even if the bank list had
                        // already loaded.
                        isLoadPriceList = false;
                        dialogLoder.setFaild();
                        dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                            @Override
                            public void tryAgain() {
                                dialogLoder.setTry();
                                getRenewPrice();
                                getBankList();
                            }

                            @Override
                            public void close() {

                            }

                            @Override
                            public void error() {

                            }
                        });
                    }
                } catch (Exception e) {
                    // A parsing or view error is handled the same way as a failed status, with the
                    // same retry that reloads both lists.
                    isLoadPriceList = false;
                    e.printStackTrace();
                    dialogLoder.setFaild();
                    dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                        @Override
                        public void tryAgain() {
                            dialogLoder.setTry();
                            getRenewPrice();
                            getBankList();
                        }

                        @Override
                        public void close() {

                        }

                        @Override
                        public void error() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // No response at all, for example with no network, also shows the retry prompt;
                // unlike getBankList's onResponse, this path does not unlock the controls.
                isLoadPriceList = false;
                dialogLoder.setFaild();
                dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                    @Override
                    public void tryAgain() {
                        dialogLoder.setTry();
                        getRenewPrice();
                        getBankList();
                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public void error() {

                    }
                });
            }
        });
    }

    private void emergencyRenew() {
        // Asks the server to renew deviceId at once. Every outcome closes the loader and shows one
        // of three toasts: 403 once-a-year, 200 success, or failure for any other status or a
        // transport error.
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().emergencyRenew(deviceId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    // The server answers 403 when an emergency renewal was already used within the
                    // year; any other status but 200 is a failure.
                    if (response.code() == 403) {
                        Toaster.toast(getActivity(), getString(R.string.emergency_renewal_once_year));
                    } else if (response.code() == 200) {
                        Toaster.toast(getActivity(), getString(R.string.emergency_extension_was_successful));
                    } else {
                        Toaster.toast(getActivity(), getString(R.string.emergency_renewal_failed));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                    Toaster.toast(getActivity(), getString(R.string.emergency_renewal_failed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //get Bank List Server

    private void getBankList() {
        // Loads the banks for sp_bank. On success it re-requests the plan list if that has not
        // succeeded yet, otherwise it closes the loader. Example: banks arrive first,
        // isLoadPriceList is false, so getRenewPrice runs again; when a plan answer arrives,
        // isLoadBankList is already true and that callback dismisses the loader.
        ServiceHelper.getInstance().getRenewsBank().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        isLoadBankList = true;
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<BankListModel>>() {
                        }.getType();
                        List<BankListModel> obj = gson.fromJson(response.body(), type);
                        initBankList(obj);
                        if (!isLoadPriceList)
                            getRenewPrice();
                        else
                            dialogLoder.dismiss();
                    } else {
                        // Its retry re-requests only the bank list, unlike the retry set by
                        // getRenewPrice.
                        isLoadBankList = false;
                        dialogLoder.setFaild();
                        dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                            @Override
                            public void tryAgain() {
                                dialogLoder.setTry();
                                getBankList();
                            }

                            @Override
                            public void close() {

                            }

                            @Override
                            public void error() {

                            }
                        });
                    }
                } catch (Exception e) {
                    // Parsing or spinner setup errors are handled like a failed status.
                    isLoadBankList = false;
                    e.printStackTrace();
                    dialogLoder.setFaild();
                    dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                        @Override
                        public void tryAgain() {
                            dialogLoder.setTry();
                            getBankList();
                        }

                        @Override
                        public void close() {
                        }

                        @Override
                        public void error() {

                        }
                    });
                }

                // Reached after any HTTP response, including a failed status or an exception
                // above, so the controls unlock even then; only onFailure leaves them disabled.
                sp_bank.setEnabled(true);
                spinnerDevice.setEnabled(true);
                send.setEnabled(true);
                btn_renew.setEnabled(true);
                sp_namePrice.setEnabled(true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isLoadBankList = false;
                dialogLoder.setFaild();
                dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                    @Override
                    public void tryAgain() {
                        dialogLoder.setTry();
                        getBankList();
                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public void error() {

                    }
                });
            }
        });
    }

    //======fill the bank spinner
    private void initBankList(List<BankListModel> list) {
        // bankList and idBankList are parallel arrays: spinner position i shows bankList[i] and
        // maps to idBankList[i]. An empty list gives an empty spinner and leaves bankId unchanged.
        bankList = new String[list.size()];
        idBankList = new Integer[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bankList[i] = list.get(i).getName();
            idBankList[i] = list.get(i).getId();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, bankList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        // attaching data adapter to spinner
        sp_bank.setAdapter(dataAdapter);
        sp_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                // Copies the id at the same position as the chosen name; sendInformation sends
                // this bankId.
                bankId = idBankList[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setView(List<RenewPrice> list) {
        // Builds four parallel arrays by plan index. Only nameList feeds the spinner, and only
        // priceIdList is read back, by the listener below.
        nameList = new String[list.size()];
        timeList = new String[list.size()];
        priceList = new Integer[list.size()];
        priceIdList = new Integer[list.size()];
        for (int i = 0; i < list.size(); i++) {
            nameList[i] = list.get(i).getName();
            timeList[i] = list.get(i).getTime();
            priceList[i] = list.get(i).getPrice();
            priceIdList[i] = list.get(i).getId();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, nameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);

        // attaching data adapter to spinner
        sp_namePrice.setAdapter(dataAdapter);
        sp_namePrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                // Stores the chosen plan's id in time, the value sendInformation passes to
                // deviceRenew.
                time = priceIdList[i];

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Resets the stored active-fragment name that onCreateView set to ControlFragment's name.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
