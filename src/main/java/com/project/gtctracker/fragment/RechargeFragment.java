/*
 * Shows a mobile top-up form, sends the purchase to the web service and opens the payment URL that
 * comes back. onCreateView builds localized price labels and wires three operator radio buttons,
 * each of which swaps the price spinner and the operator code. It also fills the device spinner
 * from locally stored devices and starts the bank list download behind a loader dialog. Spinner
 * and radio callbacks write into shared fields (price, idBank, operator and the phone text), and
 * the buy button reads them. As a result, charge() sends whatever those fields hold at the moment
 * of the click.
 */
package com.project.gtctracker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.BankListModel;
import com.project.gtctracker.model.BuyModel;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeFragment extends Fragment {

    /**
     * Operator code sent to the server. It starts as "MTN" to match radio_irancell, which
     * onCreateView checks before any listener is attached, so no callback sets it for that first
     * selection.
     */
    private String operator = "MTN";
    /**
     * Numeric amount as text, e.g. "5000", cut from the selected price label by the price spinner
     * listener; charge() turns it into an int with Integer.valueOf.
     */
    private String price;
    /**
     * Copied from the phone field only after the length and "09" prefix checks in the buy button
     * handler pass.
     */
    private String phoneNumber;

    private List<DeviceInformation> deviceInformationList;
    private DeviceInformation information;
    /**
     * Parallel arrays indexed by device spinner position: names are shown in the spinner, and the
     * number at the same index is written into the phone field when that device is picked.
     */
    private String[] deviceNameList;
    private String[] phoneNumberList;
    /**
     * Primary key of the logged-in user, read from the hosting MainActivity and sent with every
     * charge request.
     */
    private int userId;
    private String[] bankList;
    /**
     * Id of the bank chosen in the bank spinner. It stays at the int default of 0 until the
     * spinner reports a selection after the bank list has loaded.
     */
    private int idBank;

    EditText et_phoneNumber;
    RadioButton radio_irancell;
    RadioButton radio_hamrahaval;
    RadioButton radio_rightel;
    Spinner sp_price;
    Spinner sp_deviceName;
    Spinner sp_bank;
    Button btn_buy;
    int pos;



    /**
     * Loader shown while the bank list loads; it doubles as the retry prompt when that request
     * fails.
     */
    private DialogLoder dialogLoder;


    Activity activity;

    /**
     * Keeps the passed host, though onCreateView replaces it with getActivity() before any use.
     */
    public RechargeFragment(Activity context) {
        this.activity = context;
    }

    /** Used when the system recreates the fragment; onCreateView takes the host as activity. */
    public RechargeFragment() {
    }
    /**
     * Display labels for each operator. Each stays null unless the stored language is one of fa,
     * en, ar or zh.
     */
    String[] irancellPrices ;
    String[] hamrahavalPrices ;
    String[] rightelPrices ;
    /**
     * Assigned from the label arrays in onCreateView, so each one refers to the same array object
     * as its lowercase counterpart.
     */
    private String[] IRANCELL_CHARGE_PRICE;
    private String[] HAMRAHAVAL_CHARGE_PRICE;
    private String[] RIGHTEL_CHARGE_PRICE;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        activity = getActivity();
        // Records this fragment as the active one; onDestroyView later puts the value back to
        // "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), RechargeFragment.class.getName());
        // Every language branch builds the same amounts and differs only in the currency word
        // after the space. The hamrahaval list stops at 20000 with five entries, while the other
        // two lists run to 50000 with eight entries.
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa")) {
             irancellPrices = new String[]{
                    "1000 تومان",
                    "2000 تومان",
                    "5000 تومان",
                    "10000 تومان",
                    "20000 تومان",
                    "30000 تومان",
                    "40000 تومان",
                    "50000 تومان"};
             hamrahavalPrices = new String[]{
                    "1000 تومان",
                    "2000 تومان",
                    "5000 تومان",
                    "10000 تومان",
                    "20000 تومان"
                };
             rightelPrices = new String[]{
                    "1000 تومان",
                    "2000 تومان",
                    "5000 تومان",
                    "10000 تومان",
                    "20000 تومان",
                    "30000 تومان",
                    "40000 تومان",
                    "50000 تومان"};
        }
        if (PreferenceHandler.getDefaultLanguage(activity).equals("en")) {
            irancellPrices = new String[]{
                    "1000 Tomans",
                    "2000 Tomans",
                    "5000 Tomans",
                    "10000 Tomans",
                    "20000 Tomans",
                    "30000 Tomans",
                    "40000 Tomans",
                    "50000 Tomans"};
             hamrahavalPrices = new String[]{
                    "1000 Tomans",
                    "2000 Tomans",
                    "5000 Tomans",
                    "10000 Tomans",
                    "20000 Tomans"
            };
             rightelPrices = new String[]{
                    "1000 Tomans",
                    "2000 Tomans",
                    "5000 Tomans",
                    "10000 Tomans",
                    "20000 Tomans",
                    "30000 Tomans",
                    "40000 Tomans",
                    "50000 Tomans"};
        }
        if (PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
             irancellPrices = new String[]{
                    "1000 تومان",
                    "2000 تومان",
                    "5000 تومان",
                    "10000 تومان",
                    "20000 تومان",
                    "30000 تومان",
                    "40000 تومان",
                    "50000 تومان"};
             hamrahavalPrices = new String[]{
                    "1000 تومان",
                    "2000 تومان",
                    "5000 تومان",
                    "10000 تومان",
                    "20000 تومان"
            };
             rightelPrices = new String[]{
                    "1000 تومان",
                    "2000 تومان",
                    "5000 تومان",
                    "10000 تومان",
                    "20000 تومان",
                    "30000 تومان",
                    "40000 تومان",
                    "50000 تومان"};
        }
        if (PreferenceHandler.getDefaultLanguage(activity).equals("zh")) {
             irancellPrices = new String[]{
                    "1000 托曼",
                    "2000 托曼",
                    "5000 托曼",
                    "10000 托曼",
                    "20000 托曼",
                    "30000 托曼",
                    "40000 托曼",
                    "50000 托曼"};
             hamrahavalPrices = new String[]{
                    "1000 托曼",
                    "2000 托曼",
                    "5000 托曼",
                    "10000 托曼",
                    "20000 托曼"
            };
             rightelPrices = new String[]{
                    "1000 托曼",
                    "2000 托曼",
                    "5000 托曼",
                    "10000 托曼",
                    "20000 托曼",
                    "30000 托曼",
                    "40000 托曼",
                    "50000 托曼"};
        }
        IRANCELL_CHARGE_PRICE = irancellPrices;
        HAMRAHAVAL_CHARGE_PRICE = hamrahavalPrices;
        RIGHTEL_CHARGE_PRICE = rightelPrices;
        radio_irancell = view.findViewById(R.id.radio_irancell);
        radio_hamrahaval = view.findViewById(R.id.radio_hamrahaval);
        radio_rightel = view.findViewById(R.id.radio_rightel);
        et_phoneNumber = view.findViewById(R.id.et_phoneNumber);
        sp_price = view.findViewById(R.id.sp_price);
        sp_deviceName = view.findViewById(R.id.sp_deviceName);
        sp_bank = view.findViewById(R.id.sp_bank);
        btn_buy = view.findViewById(R.id.btn_buy);
        // Shown before any data is requested, and dismissed only by a successful bank list
        // response in getBankList.
        dialogLoder = new DialogLoder(getContext());
        // A transparent window background lets the dialog's own layout show without the default
        // dialog frame.
        dialogLoder.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialogLoder.show();

        deviceInformationList = DeviceInformation.getAll(getActivity());
        // The cast requires the host to be MainActivity with its user already set.
        userId =  ((MainActivity) getActivity()).user.getPkId();

        // The device spinner is filled first; its selection callback copies the chosen device's
        // number into the phone field.
        initPhoneNumberList(deviceInformationList);
        // Checked before the listeners below exist, so the price list for this operator is loaded
        // directly on the next line.
        radio_irancell.setChecked(true);
        initChargePriceList(IRANCELL_CHARGE_PRICE);
        // Checking one radio unchecks the other two. Their listeners then receive isChecked false
        // and do nothing, so only the newly checked button changes the operator code and the price
        // list.
        radio_irancell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    radio_hamrahaval.setChecked(false);
                    radio_rightel.setChecked(false);
                    operator = "MTN";
                    initChargePriceList(IRANCELL_CHARGE_PRICE);
                }
            }
        });

        radio_hamrahaval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    radio_rightel.setChecked(false);
                    radio_irancell.setChecked(false);
                    operator = "MCI";
                    initChargePriceList(HAMRAHAVAL_CHARGE_PRICE);
                }
            }
        });
        radio_rightel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    radio_hamrahaval.setChecked(false);
                    radio_irancell.setChecked(false);
                    operator = "RTL";
                    initChargePriceList(RIGHTEL_CHARGE_PRICE);
                }
            }
        });


        getBankList();

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("btn_buy","************" );
                // Requires at least 11 characters. A device saved without a phone fills the field
                // with "1", which is 1 character long, so this branch ends in the
                // device_phone_number toast.
                if (!et_phoneNumber.getText().equals("") && et_phoneNumber.getText().length() >= 11) {
                    // substring(0, 2) cannot go out of range here, because the length check above
                    // already guaranteed 11 or more characters.
                    if (et_phoneNumber.getText().toString().substring(0, 2).equals("09")) {
                        phoneNumber = et_phoneNumber.getText().toString();
                        if (!operator.isEmpty()) {
                            // The value 0 is passed through unchanged to GeneralHelper; the sample
                            // in the error toast, 09121111111, has the 11 digits the earlier check
                            // expects.
                            if (GeneralHelper.isValidMobilePattern(et_phoneNumber.getText().toString(), 0)) {
                                charge();
                            } else {
                                Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + "09121111111");
                            }
                        } else {
                            Toaster.toast(getActivity(), getString(R.string.select_type_operator));
                        }
                    } else {
                        //not valid phone number
                        Toaster.toast(getActivity(), getString(R.string.phone_number_not_valid));
                    }
                } else {
                    Toaster.toast(getActivity(), getString(R.string.device_phone_number));
                }
            }
        });
        return view;
    }

    /**
     * Requests the bank list and fills the bank spinner on success. On any failure it turns the
     * loader into a retry prompt whose tryAgain calls this method again, so retries can repeat
     * without limit.
     */
    private void getBankList() {
        ServiceHelper.getInstance().getRenewsBank().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                try {
                    // Only a 200 response is parsed; any other status code leads to the same
                    // failed state as a network error.
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<BankListModel>>(){}.getType();
                        // The body is a JSON array that Gson maps to a list of BankListModel via
                        // the TypeToken type.
                        List<BankListModel> bankListModel = gson.fromJson(response.body(),type) ;
                        // The loader is dismissed before the spinner is built, so a failure inside
                        // initBankList lands in the catch below while the dialog is already
                        // closed.
                        dialogLoder.dismiss();
                        initBankList(bankListModel);
                    }else{

                        dialogLoder.setFaild();
                        // A new listener is installed on each failure. tryAgain switches the
                        // dialog back to its loading state before re-requesting; close and error
                        // do nothing here.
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
                    // Parse errors and exceptions thrown while building the spinner are handled
                    // like a failed response.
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
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: logs the message and the request URL, then offers
                // the same retry path.
                Log.e("onFailure", "body:" + t.getMessage() + "  code:" + call.request().url());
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

    /**
     * Sends one top-up request built from the current field values. For example, price "10000"
     * with operator "MCI" sends the amount as the integer 10000 together with the phone number,
     * bank id and user id.
     */
    private void charge() {
        Log.e("x3Control", "price:" + price + "   phoneNumber:" + phoneNumber + "   operator:" + operator + "   idBank:" + idBank+ "   userId:" + userId);
        ServiceHelper.getInstance().reChargeDevice(userId, Integer.valueOf(price), operator, phoneNumber, idBank).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    Log.e("charge", response.code() + " ");
                    // Responses with any code other than 200 are only logged, and the user sees no
                    // message.
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BuyModel>(){}.getType();
                        BuyModel buyModel = gson.fromJson(response.body(),type) ;
                        Log.e("onResponse", "body:" + response.body() + " url:" + buyModel.getUrl()  );
                        // The returned URL is opened with ACTION_VIEW, so the payment happens
                        // outside this app in whatever activity handles that URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyModel.getUrl()));
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure", "body:" + t.getMessage() + "  code:" + call.request().url());
            }
        });

    }

    /**
     * Bank names keep the server's order, so a spinner position indexes straight back into
     * bankListModels to find the id.
     */
    private void initBankList(List<BankListModel> bankListModels) {
        bankList = new String[bankListModels.size()];
        for (int i = 0; i < bankListModels.size(); i++) {
            bankList[i] = bankListModels.get(i).getName();
        }
        ArrayAdapter<String> dataSortAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, bankList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Persian and Arabic labels are laid out right to left, and every other language
                // left to right; the language is read again each time a row is drawn.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        // The closed spinner and its open drop-down use different row layouts, both styled the
        // same way by the overrides above.
        dataSortAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_bank.setAdapter(dataSortAdapter);
        sp_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The captured list is the same one whose names fill the adapter, so the position
                // stays aligned with the ids.
                idBank = bankListModels.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Rebuilds the price spinner from the given labels. It is called once at startup and again on
     * each operator change, replacing the previous adapter and its listener.
     */
    private void initChargePriceList(String[] listPrice) {
        ArrayAdapter<String> dataSortAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, listPrice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        dataSortAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_price.setAdapter(dataSortAdapter);
        sp_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                pos = position;
                // The label is read back from the spinner instead of being looked up by position
                // in listPrice.
                price = (String) sp_price.getSelectedItem();
                // keep only the numeric amount before the currency label
                String[] namesList = price.split("\\s+");
                // For "20000 Tomans", split on whitespace gives ["20000", "Tomans"], so price
                // becomes "20000"; the Persian and Chinese labels use the same number-space-word
                // shape.
                price = namesList[0];
                Log.e("price", price + " ");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Builds the device names and phone numbers from the stored devices, then binds the names to
     * the device spinner.
     */
    private void initPhoneNumberList(List<DeviceInformation> deviceInformations) {
        deviceNameList = new String[deviceInformations.size()];
        phoneNumberList = new String[deviceInformations.size()];
        for (int i = 0; i < deviceInformations.size(); i++) {
            deviceNameList[i] = deviceInformations.get(i).getDeviceName();
            // A null or empty phone is stored as "1", so selecting that device puts "1" in the
            // phone field, and the buy button rejects it with the device_phone_number toast.
            if (deviceInformations.get(i).getDevicePhone() != null && !deviceInformations.get(i).getDevicePhone().equals(""))
                phoneNumberList[i] = deviceInformations.get(i).getDevicePhone();
            else phoneNumberList[i] = "1";
        }

        // Same direction rule as the other spinners: right to left for fa and ar.
        ArrayAdapter<String> dataSortAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, deviceNameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };

        dataSortAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);

        sp_deviceName.setAdapter(dataSortAdapter);
        sp_deviceName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Overwrites whatever the user typed each time a device is selected.
                et_phoneNumber.setText(String.valueOf(phoneNumberList[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears the active-fragment marker set in onCreateView before the view is torn down.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
