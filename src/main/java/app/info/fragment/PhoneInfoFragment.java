/*
 * Builds name/value rows about the SIM and network or about the device, and shows each row as an
 * inflated view inside the fragment's infoContent layout. onCreateView stores the "section"
 * argument and the TelephonyManager in fields and then starts LoadInfoTask, whose doInBackground
 * reads those fields. Section 0 yields SIM and network rows; any other value yields hardware,
 * display, memory, storage, build and IP rows. onPostExecute then appends the rows on the main
 * thread. The private and final helpers turn raw codes and byte counts into display text.
 */
package app.info.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.InfoItem;

import com.alpha.lte4h.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class PhoneInfoFragment extends Fragment {
    /**
     * Read from the arguments; 0 selects the SIM and network rows, and every other value selects
     * the device rows.
     */
    public int section;
    /**
     * Assigned in onCreateView before the task starts, so doInBackground can use it directly.
     */
    public TelephonyManager telephonyManager;

    public PhoneInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_phone, viewGroup, false);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.infoContent);
        // getArguments() must return a Bundle, so the fragment has to be created with arguments; a
        // missing "section" key falls back to 0.
        this.section = getArguments().getInt("section", 0);
        this.telephonyManager = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The task fills the layout inflated just above, so each new view gets its own rows.
        new LoadInfoTask(layoutInflater, viewGroup, linearLayout).execute(new String[0]);
        return inflate;
    }

    /**
     * Keeps the inflater, parent container and target layout from onCreateView so that
     * onPostExecute can inflate and attach rows once the background work finishes.
     */
    public class LoadInfoTask extends AsyncTask<String, Void, List<InfoItem>> {
        public ViewGroup container;
        public LayoutInflater inflater;
        public LinearLayout layout;

        public LoadInfoTask(LayoutInflater layoutInflater, ViewGroup viewGroup, LinearLayout linearLayout) {
            this.inflater = layoutInflater;
            this.container = viewGroup;
            this.layout = linearLayout;
        }

        @Override
        public List<InfoItem> doInBackground(String... strArr) {
            // Rows are shown in the order they are added here.
            ArrayList arrayList = new ArrayList();
            if (PhoneInfoFragment.this.section == 0) {
                String operatorLabel = PhoneInfoFragment.this.getString(R.string.operator_name);
                String simOperatorName = PhoneInfoFragment.this.telephonyManager.getSimOperatorName();
                String operatorName;
                // An empty operator name shows the unknown text; otherwise the first letter is
                // capitalised, e.g. "vodafone" becomes "Vodafone".
                if (simOperatorName.isEmpty()) {
                    operatorName = PhoneInfoFragment.this.getString(R.string.unknown);
                } else {
                    String firstChar = String.valueOf(simOperatorName.charAt(0));
                    operatorName = firstChar.toUpperCase() + simOperatorName.substring(1);
                }
                arrayList.add(new InfoItem(operatorLabel, operatorName));
                // From API 29 these identifiers are restricted to privileged apps, so both rows
                // show the not-available text instead of calling the getters.
                if (Build.VERSION.SDK_INT >= 29) {
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.sim_serioal_no), PhoneInfoFragment.this.getString(R.string.not_available)));
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.sim_sub_id), PhoneInfoFragment.this.getString(R.string.not_available)));
                } else {
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.sim_serioal_no), PhoneInfoFragment.this.valueOrUnknown(PhoneInfoFragment.this.telephonyManager.getSimSerialNumber())));
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.sim_sub_id), PhoneInfoFragment.this.valueOrUnknown(PhoneInfoFragment.this.telephonyManager.getSubscriberId())));
                }
                // The ISO code is upper-cased before valueOrUnknown checks it, e.g. "de" shows as
                // "DE", while an empty code still becomes the unknown text.
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.sim_country_iso), PhoneInfoFragment.this.valueOrUnknown(PhoneInfoFragment.this.telephonyManager.getSimCountryIso().toUpperCase())));
                String simStatusLabel = PhoneInfoFragment.this.getString(R.string.sim_status);
                int simStatus;
                // Only state codes 1 and 4 to 7 have their own label; any other code, such as 0, 2
                // or 3, shows as unknown.
                switch (PhoneInfoFragment.this.telephonyManager.getSimState()) {
                    case 1:
                        simStatus = R.string.no_sim_card;
                        break;
                    case 4:
                        simStatus = R.string.network_locked;
                        break;
                    case 5:
                        simStatus = R.string.ready;
                        break;
                    case 6:
                        simStatus = R.string.not_ready;
                        break;
                    case 7:
                        simStatus = R.string.permanently_disabled;
                        break;
                    default:
                        simStatus = R.string.unknown;
                        break;
                }
                arrayList.add(new InfoItem(simStatusLabel, PhoneInfoFragment.this.getString(simStatus)));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.network_type), networkTypeString(PhoneInfoFragment.this.telephonyManager.getNetworkType())));
                String mobileDataLabel = PhoneInfoFragment.this.getString(R.string.mobile_data);
                int dataState = PhoneInfoFragment.this.telephonyManager.getDataState();
                // The nested ternary maps data state 0 to disconnected, 1 to connecting, 2 to
                // connected, 3 to suspended, and every other value to unknown.
                arrayList.add(new InfoItem(mobileDataLabel, PhoneInfoFragment.this.getString(dataState != 0 ? dataState != 1 ? dataState != 2 ? dataState != 3 ? R.string.unknown : R.string.suspended : R.string.connected : R.string.connecting : R.string.disconnected)));
                String roaming = PhoneInfoFragment.this.getString(R.string.no);
                if (PhoneInfoFragment.this.telephonyManager.isNetworkRoaming()) {
                    roaming = PhoneInfoFragment.this.getString(R.string.yes);
                }
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.active_roaming), roaming));
            } else {
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.phone_type), PhoneInfoFragment.this.phoneTypeString(PhoneInfoFragment.this.telephonyManager.getPhoneType())));
                // The IMEI rows depend on the API level: 29 and above show not available, 23 to 28
                // read slots 0 and 1 separately, and older versions read one device id.
                if (Build.VERSION.SDK_INT >= 29) {
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.imei_number), PhoneInfoFragment.this.getString(R.string.not_available)));
                } else if (Build.VERSION.SDK_INT >= 23) {
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.imei_number_slot_1), PhoneInfoFragment.this.telephonyManager.getDeviceId(0)));
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.imei_number_slot_2), PhoneInfoFragment.this.telephonyManager.getDeviceId(1)));
                } else {
                    arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.imei_number), PhoneInfoFragment.this.telephonyManager.getDeviceId()));
                }
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.serial_number), Build.SERIAL));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.product), Build.PRODUCT));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.device_type), Build.DEVICE));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.hardware), Build.HARDWARE));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.manufacturer), Build.MANUFACTURER));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.model), Build.MODEL));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.android_version), Build.VERSION.RELEASE));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.sdk_version), Build.VERSION.SDK_INT));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.board), Build.BOARD));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.bootloader), Build.BOOTLOADER));
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.build_fingerprint), Build.FINGERPRINT));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                PhoneInfoFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Physical size is pixels divided by the dpi of that axis, e.g. 1080 px at 400
                // xdpi gives 2.7 inches of width.
                String format = String.format("%.1f x %.1f", new Object[]{Float.valueOf(((float) displayMetrics.widthPixels) / displayMetrics.xdpi), Float.valueOf(((float) displayMetrics.heightPixels) / displayMetrics.ydpi)});
                // The same ratios are kept as doubles for the diagonal, sqrt(w² + h²); e.g. 2.7 by
                // 5.4 inches gives sqrt(36.45), printed as 6.0.
                double widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
                double heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.dimensions), String.format("%s " + PhoneInfoFragment.this.getString(R.string.inches) + " (%s " + PhoneInfoFragment.this.getString(R.string.diagonal) + ")", new Object[]{format, String.format("%.1f", new Object[]{Double.valueOf(Math.sqrt(Math.pow(heightInches, 2.0) + Math.pow(widthInches, 2.0)))})})));
                DisplayMetrics displayMetrics2 = new DisplayMetrics();
                PhoneInfoFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
                // getMetrics reports the area available to the app, which can leave out the system
                // bars, so this height may be corrected below.
                int height = displayMetrics2.heightPixels;
                // Add the screen height taken by the system bars
                if (Build.VERSION.SDK_INT >= 17) {
                    DisplayMetrics displayMetrics3 = new DisplayMetrics();
                    PhoneInfoFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics3);
                    int appHeight = displayMetrics3.heightPixels;
                    // getRealMetrics overwrites the same object with the full display size; e.g.
                    // 2340 real minus 2194 app adds 146 px to height.
                    PhoneInfoFragment.this.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics3);
                    int realHeight = displayMetrics3.heightPixels;
                    if (realHeight > appHeight) {
                        height += realHeight - appHeight;
                    }
                }
                // Only the height is corrected for bars; the width is taken from getMetrics as it
                // is.
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.resolutions), displayMetrics2.widthPixels + " x " + height + " " + PhoneInfoFragment.this.getString(R.string.pixels)));
                // density is a scale factor relative to 160 dpi, so a density of 2.75 prints 440
                // dpi; the int cast drops any fraction.
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.density), String.format("%d dpi", new Object[]{Integer.valueOf((int) (PhoneInfoFragment.this.getResources().getDisplayMetrics().density * 160.0f))})));
                ActivityManager activityManager = (ActivityManager) PhoneInfoFragment.this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is a byte count, which formatBytes turns into MB or GB.
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.ram), PhoneInfoFragment.this.formatBytes(memoryInfo.totalMem)));
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                // Total data partition size is block size times block count, with both widened to
                // long first so the product cannot overflow int on large storage.
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.internal_storage), PhoneInfoFragment.this.formatBytes(((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount()))));
                // Build.TIME holds milliseconds, and the formatter uses the default locale and
                // time zone.
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.build_time), new SimpleDateFormat("dd MMM yyyy HH:mm:ss z").format(new Date(Build.TIME))));
                String ipAddress = PhoneInfoFragment.this.getString(R.string.unknown);
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    // Take the first non-loopback IPv4 address
                    search:
                    while (networkInterfaces.hasMoreElements()) {
                        Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress nextElement = inetAddresses.nextElement();
                            if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address)) {
                                ipAddress = nextElement.getHostAddress();
                                // The labelled break leaves both loops at the first match.
                                break search;
                            }
                        }
                    }
                } catch (SocketException e) {
                    // On a SocketException the stack trace is printed and the IP row keeps the
                    // unknown text.
                    e.printStackTrace();
                }
                arrayList.add(new InfoItem(PhoneInfoFragment.this.getString(R.string.ip_address), ipAddress));
            }
            return arrayList;
        }

        @Override
        public void onPostExecute(List<InfoItem> list) {
            // Runs on the main thread; each item becomes one row with "name :" as its header and
            // the value below, added in list order.
            for (int i = 0; i < list.size(); i++) {
                // Passing the container with attachToRoot false gives the row layout params from
                // the parent, and addView below attaches it to the target layout.
                View inflate = this.inflater.inflate(R.layout.list_fragment_info, this.container, false);
                ((TextView) inflate.findViewById(R.id.header)).setText(String.format("%s :", new Object[]{list.get(i).name}));
                ((TextView) inflate.findViewById(R.id.info)).setText(list.get(i).value);
                this.layout.addView(inflate);
            }
            super.onPostExecute(list);
        }
    }

    /**
     * Maps network type codes 1 to 16 to a technology name with its generation; codes 5 and 6
     * share "EVDO 3G", and 0 or any code above 16 returns the unknown text.
     */
    private String networkTypeString(int i) {
        switch (i) {
            case 1:
                return "GPRS 2G";
            case 2:
                return "EDGE 2G";
            case 3:
                return "UMTS 3G";
            case 4:
                return "CDMA 2G";
            case 5:
                return "EVDO 3G";
            case 6:
                return "EVDO 3G";
            case 7:
                return "1 2G";
            case 8:
                return "HSDPA 3G";
            case 9:
                return "HSUPA 3G";
            case 10:
                return "HSPA 3G";
            case 11:
                return "IDEN 2G";
            case 12:
                return "EVDO_B 3G";
            case 13:
                return "LTE 4G";
            case 14:
                return "EHRPD 3G";
            case 15:
                return "HSPAP 3G";
            case 16:
                return "GSM 2G";
            default:
                return getString(R.string.unknown);
        }
    }

    /**
     * Maps codes 1, 2 and 3 to short phone type names; every other value, including 0, returns the
     * unknown text.
     */
    private String phoneTypeString(int i) {
        if (i == 1) {
            return "GSM";
        }
        if (i == 2) {
            return "CDM";
        }
        if (i != 3) {
            return getString(R.string.unknown);
        }
        return "SIP";
    }

    /**
     * Divides by 1048576 (2^20) to get MB and switches to GB from 1024 MB up, always with two
     * decimals; e.g. 536870912 bytes gives "512.00 MB" and 3221225472 gives 3072 MB, printed as
     * "3.00 GB".
     */
    public final String formatBytes(long j) {
        double d = (double) j;
        double d2 = d / 1048576.0d;
        String str = "MB";
        if (d2 >= 1024.0d) {
            d2 /= 1024.0d;
            str = "GB";
        }
        return String.format("%.2f %s", new Object[]{Double.valueOf(d2), str});
    }

    /**
     * Null and empty strings both become the localized unknown text, so the rows passed through
     * here show a visible value.
     */
    public final String valueOrUnknown(String str) {
        return (str == null || str.isEmpty()) ? getString(R.string.unknown) : str;
    }
}
