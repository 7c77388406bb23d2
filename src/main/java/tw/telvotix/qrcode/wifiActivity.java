/*
 * Shows the Wi-Fi details carried in a scanned QR text and tries to add that network to the
 * device. onCreate reads the str extra, shows getWifiTxt's summary, wires three buttons and then
 * calls wifi_set once straight away, so opening the screen already attempts configuration.
 * wifi_set parses the WIFI: text and picks suggestNetwork on Android 10 and later, or
 * suggestNetwork_9 below that. suggestNetwork_9 stores wifiManager, which getNetworkId then reads.
 */
package tw.telvotix.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import java.util.ArrayList;
import java.util.List;

import tw.telvotix.qrcode.databinding.ActivityWifiBinding;
import tw.telvotix.qrcode.kotlin.MainActivity2;

public class wifiActivity extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();
    private AppBarConfiguration appBarConfiguration;
    private ActivityWifiBinding binding;
    /**
     * Assigned only in suggestNetwork_9 and read by getNetworkId, so getNetworkId must not run
     * before that assignment.
     */
    WifiManager wifiManager;
    /**
     * Raw QR text from the str extra, or null when absent; both getWifiTxt and wifi_set parse it.
     */
    String str = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityWifiBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_wifi);
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        // 接收傳入的字串
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("str"))
                str = extras.getString("str");
        }

        findViewById(R.id.button_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                // Starts MainActivity2 with an empty intent that carries no extras back.
                it.setClass(wifiActivity.this, MainActivity2.class);
                startActivity(it);
            }
        });

        // 顯示wifi設定資訊
        TextView txt_wifi = findViewById(R.id.textview_first);
        txt_wifi.setText(getWifiTxt(str));

        // 設定wifi資訊
        findViewById(R.id.button_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same parse-and-configure path as the call at the end of onCreate.
                boolean is_success = wifi_set(); // 設定wifi
                if (is_success) {
                    Toast.makeText(wifiActivity.this, "已加入儲存", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(wifiActivity.this, "失敗", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 開啟查詢wifi狀態
        findViewById(R.id.button_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }
        });

        // Runs after the views are set, so the configuration toasts show over this screen; below
        // Android 10 the retry loop delays the end of onCreate.
        wifi_set();
    }

    // 輸入QRCODE的字串
    // 抓取裡面的字串進行解析與顯示
    String getWifiTxt(String QR_str) {
        // Returns SSID, type and password on three lines, or an empty string unless both S and P
        // entries are found. substring(5) drops the first five characters, which is the prefix
        // only when the text starts with WIFI: or wifi:. For WIFI:S:Home;T:WPA;P:pa:ss;; the split
        // gives S:Home, T:WPA and P:pa:ss, with trailing empty pieces dropped, so the result is
        // Home, WPA and pa:ss. A missing T entry leaves WIFI_T null, which concatenation prints as
        // null.
        String ret = "";
        String WIFI_S = null, WIFI_P = null, WIFI_T = null;
        if (QR_str != null && !"".equals(QR_str)) {
            // 是否有wifi字樣
            if (QR_str.contains("WIFI:") || QR_str.contains("wifi:")) {
                // 把WIFI去掉
                QR_str = QR_str.substring(5);
                // 用;進行分割字串
                String[] strsplit = QR_str.split(";");
                // 設定wifi資訊
                for (int i = 0; i < strsplit.length; i++) {
                    // Only the text between the first and second colon is kept as the value, but
                    // the password keeps everything after "P:", so "P:ab:cd" yields "ab:cd".
                    String[] strsplit_n = strsplit[i].split(":");
                    // Pieces with no colon, or with nothing after it such as P:, split into one
                    // element and are skipped, so an empty password counts as missing.
                    if (strsplit_n.length < 2 || strsplit_n[0] == null || "".equals(strsplit_n[0])) continue;

                    // Keys match case-sensitively, and a repeated key keeps its last value.
                    if (strsplit_n[0].equals("S"))
                        WIFI_S = strsplit_n[1];
                    if (strsplit_n[0].equals("P"))
                        WIFI_P = strsplit[i].substring(2);
                    if (strsplit_n[0].equals("T"))
                        WIFI_T = strsplit_n[1];
                }
            }
        }

        if (WIFI_S != null && WIFI_P != null) {
            ret = WIFI_S + "\n" + WIFI_T;
            ret += "\n" + WIFI_P;
        }

        return ret;
    }

    /**
     * Builds a single WPA2 passphrase suggestion whatever T the QR gave, and returns true only
     * when the system reports success; below Android 10 it does nothing and returns false.
     */
    private boolean suggestNetwork(String ssid, String password) {
        boolean is_success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final WifiNetworkSuggestion suggestion1 = new WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build();
            final List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
            suggestionsList.add(suggestion1);

            // This local WifiManager shadows the field, which stays unset on this path.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int status = 0;
            if (wifiManager != null) {
                status = wifiManager.addNetworkSuggestions(suggestionsList);
                if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                    is_success = true;
                    Toast.makeText(this, "WiFi配置成功", Toast.LENGTH_SHORT).show();
                } else {
                    // The numeric status is shown unchanged so the system's failure code is
                    // visible.
                    Toast.makeText(this, "WiFi配置失敗:" + status, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "無法訪問WiFi服務", Toast.LENGTH_SHORT).show();
            }
        }

        return is_success;
    }

    // android 10 之前修改wifi的方式
    private boolean suggestNetwork_9(String ssid, String password, String EncryptionType) {
        // Builds a legacy WifiConfiguration from SSID, password and T. It turns Wi-Fi on if needed
        // and adds the network only when no configuration with that SSID exists. Then it enables
        // the network and polls for a Wi-Fi connection. It returns the last enableNetwork result,
        // not whether the phone joined this network.
        int NetworkId;

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration conf = new WifiConfiguration(); //設置wifi基本配置
        // SSID and passphrase are stored in double quotes, the same form that getNetworkId matches
        // against.
        conf.SSID = String.format("\"%s\"", ssid);
        conf.preSharedKey = String.format("\"%s\"", password);

        // T values are compared case-sensitively. WEP uses the key as WEP key 0, WPA and WPA2 use
        // a pre-shared key, and anything else, including the none default from wifi_set, gets no
        // key management. wifi_set never passes null, since WIFI_T starts as none and split pieces
        // are never null.
        switch (EncryptionType) {
            case "WEP":
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                // The key put into wepKeys keeps the surrounding quotes added above.
                conf.wepKeys[0] = conf.preSharedKey;
                conf.wepTxKeyIndex = 0;
                break;
            case "WPA":
            case "WPA2":
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                break;
            default:
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.clear();
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                break;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        NetworkId = getNetworkId(ssid);
        // An existing entry with the same SSID is reused as is, so a different password in a new
        // QR is not written into it.
        if (NetworkId == -1)
            wifiManager.addNetwork(conf);

        int i = 0;
        boolean is_success;
        // Makes at least one and at most five attempts 500 ms apart, about 2.5 s, blocking the
        // calling thread, which is the UI thread from onCreate or onClick. The first attempt runs
        // even when some other Wi-Fi is connected.
        do {
            wifiManager.disconnect();
            // Looks the id up again because the return value of addNetwork is not kept. An id of
            // -1, when adding failed, is refused.
            is_success = wifiManager.enableNetwork(getNetworkId(ssid), true);
            wifiManager.reconnect();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            if (i > 3) {
                break;
            } else
                i++;
        } while (isConnected(this) == false);
        // Holds the result of the final attempt only; an earlier success followed by a failure
        // returns false.
        return is_success;
    }

    // 取得輸入的字串
    // 將輸入字串裡面有wifi字樣的取出，進行設定
    boolean wifi_set() {
        // Parses str like getWifiTxt but defaults WIFI_T to none, then configures only when both S
        // and P are present. WIFI:S:Cafe;T:nopass;; has no P entry, so it returns false without
        // touching Wi-Fi settings.
        boolean ret = false;
        String WIFI_S = null, WIFI_P = null, WIFI_T = "none";
        if (str != null && !"".equals(str)) {
            // 是否有wifi字樣
            if (str.contains("WIFI:") || str.contains("wifi:")) {
                // As in getWifiTxt, substring(5) removes the prefix only when str starts with it.
                String[] strsplit = str.substring(5).split(";");

                // 設定wifi資訊
                for (int i = 0; i < strsplit.length; i++) {
                    String[] strsplit_n = strsplit[i].split(":");
                    if (strsplit_n.length < 2 || strsplit_n[0] == null || "".equals(strsplit_n[0])) continue;

                    if (strsplit_n[0].equals("S"))
                        WIFI_S = strsplit_n[1];
                    if (strsplit_n[0].equals("P"))
                        WIFI_P = strsplit[i].substring(2);
                    if (strsplit_n[0].equals("T"))
                        WIFI_T = strsplit_n[1];
                }
            }
        }

        if (WIFI_S != null && WIFI_P != null) {
            // The same version test appears inside suggestNetwork, so this branch never reaches
            // that method's false-only fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ret = suggestNetwork(WIFI_S, WIFI_P);
            else // Android 10 以下
                ret = suggestNetwork_9(WIFI_S, WIFI_P, WIFI_T);
        }

        return ret;
    }

    /**
     * Returns the id of the first configured network whose quoted SSID equals the given one, or -1
     * when none matches or the list is unavailable.
     */
    private int getNetworkId(String ssid) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        int NetworkId = -1;
        if (list == null) return NetworkId;

        for (WifiConfiguration i : list) {
            if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                NetworkId = i.networkId;
                break;
            }
        }
        return NetworkId;
    }

    /**
     * Any Wi-Fi connection with a non-null SSID counts, connecting included, whatever the
     * network's name; mobile data or no network returns false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wifiManager.getConnectionInfo();
            if (winfo.getSSID() != null) return true;
        }
        return false;
    }

}
