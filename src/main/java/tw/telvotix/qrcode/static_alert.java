/*
 * Builds and shows AlertDialogs whose OK button acts on the message text in one of four ways: it
 * does nothing, opens the text as a URI, sends an SMS from an SMSTO string, or passes the text to
 * wifiActivity. Each method takes the same steps: set an optional title, set the message and
 * buttons, then call show inside a try so that a failing show is only printed. The context comes
 * from the constructor and is read again when a button is clicked. The overloads that take a
 * MainActivity2 also call its set_clear_lastText when Cancel is pressed.
 */
package tw.telvotix.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import tw.telvotix.qrcode.kotlin.MainActivity2;

/**
 * It is made with a constructor that takes a Context. Every dialog, toast and startActivity goes
 * through o_context, not through this object's own Activity methods.
 */
public class static_alert extends Activity {
    String url;
    /**
     * Static, so every instance and every dialog still open uses the context given to the most
     * recently built static_alert, because the button handlers read it at click time.
     */
    public static Context o_context;
    final String TAG="static_alert";
    /**
     * Replaces the shared context for all instances.
     */
    public static_alert(Context context) {
        o_context = context;
    }
    //取得警告訊息方塊沒有回傳
    void get_AlertDialog_normal(String title, String msg) {
        url = msg;
        // The title is set only when it is non-null and non-empty; the single OK button just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(o_context);
        if (title != null && "".equals(title) == false) {
            builder.setTitle(title)
                    .create();
        }
        builder.setMessage(msg)
                .setPositiveButton(o_context.getString(R.string.ok_grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                            }
                        });
        // show can throw if the context cannot host a window; the error is printed and the call
        // returns without a dialog.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取得警告訊息方塊沒有回傳, 且為連結時開啟連結
    public void get_AlertDialog(String title, final String msg) {
        // The button reads the final msg rather than url, so a later call on the same instance
        // cannot change what an open dialog's OK opens.
        url = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(o_context);
        if (title != null && "".equals(title) == false) {
            builder.setTitle(title)
                    .create();
        }
        builder.setMessage(msg)
                .setPositiveButton(o_context.getString(R.string.ok_grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                try{
                                    // msg is parsed unchanged and launched with ACTION_VIEW. If no
                                    // activity can handle it, for example with plain text such as
                                    // "hello", startActivity throws and the toast appears instead.
                                    Uri uri = Uri.parse(msg);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    o_context.startActivity(it);
                                }catch(Exception e){
                                    Toast.makeText(o_context,
                                            " You don't have any browser to open web page", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(o_context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                    }
                });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取得警告訊息方塊沒有回傳, 且為連結時開啟連結
    public void get_AlertDialog(String title, final String msg,final MainActivity2 activity) {
        // Works the same as the two-argument get_AlertDialog, except that Cancel also calls
        // activity.set_clear_lastText; OK does not call it.
        url = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(o_context);
        if (title != null && "".equals(title) == false) {
            builder.setTitle(title)
                    .create();
        }
        builder.setMessage(msg)
                .setPositiveButton(o_context.getString(R.string.ok_grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                try{
                                    // As in the two-argument version, text that no activity can
                                    // view reaches the catch and shows the browser toast.
                                    Uri uri = Uri.parse(msg);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    o_context.startActivity(it);
                                }catch(Exception e){
                                    Toast.makeText(o_context,
                                            " You don't have any browser to open web page", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        builder.setNegativeButton(o_context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        activity.set_clear_lastText();
                    }
                });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取得警告訊息方塊沒有回傳, 確定時傳送簡訊
    public void get_AlertDialog_sms(String title, final String msg) {
        url = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(o_context);
        if (title != null && "".equals(title) == false) {
            builder.setTitle(title)
                    .create();
        }
        builder.setMessage(msg)
                .setPositiveButton(o_context.getString(R.string.ok_grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Limit 3 keeps further colons in the body, so "SMSTO:1:a:b"
                                    // sends "a:b". A number with no message part gets an empty
                                    // body.
                                    String[] s_ary = msg.split(":", 3);
                                    // s_ary[1] is the number, so "SMSTO:0912345678:hi" opens
                                    // smsto:0912345678 with the body "hi". A msg with no colon has
                                    // no index 1, so the exception path shows the toast.
                                    Uri uri = Uri.parse("smsto:" + s_ary[1]);
                                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                    it.putExtra("sms_body", s_ary.length > 2 ? s_ary[2] : "");
                                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a context
                                    // that is not an activity.
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // When no app accepts ACTION_SENDTO, nothing happens and no
                                    // toast is shown. When one does, the whole process ends with
                                    // System.exit(0) right after the start request.
                                    if (it.resolveActivity(o_context.getPackageManager()) != null) {
                                        o_context.startActivity(it);
                                        System.exit(0);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(o_context,
                                            " SMSTO error!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        builder.setNegativeButton(o_context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                    }
                });
        // show returns at once; the OK or Cancel work runs later, when a button is clicked.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取得警告訊息方塊沒有回傳, 確定時傳送簡訊
    public void get_AlertDialog_sms(String title, final String msg,final MainActivity2 activity) {
        // The SMS flow is the same as in the two-argument version, plus Cancel calls
        // activity.set_clear_lastText.
        url = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(o_context);
        if (title != null && "".equals(title) == false) {
            builder.setTitle(title)
                    .create();
        }
        builder.setMessage(msg)
                .setPositiveButton(o_context.getString(R.string.ok_grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String[] s_ary = msg.split(":", 3);
                                    Uri uri = Uri.parse("smsto:" + s_ary[1]);
                                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                    it.putExtra("sms_body", s_ary.length > 2 ? s_ary[2] : "");
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (it.resolveActivity(o_context.getPackageManager()) != null) {
                                        o_context.startActivity(it);
                                        // System.exit(0) ends the process, so the OK path never
                                        // returns to this dialog or to MainActivity2.
                                        System.exit(0);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(o_context,
                                            " SMSTO error!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        builder.setNegativeButton(o_context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        activity.set_clear_lastText();
                    }
                });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取得警告訊息方塊沒有回傳, 且為wifi啟動
    public void get_AlertDialog_wifi(String title, final String msg) {
        url = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(o_context);
        if (title != null && "".equals(title) == false) {
            builder.setTitle(title)
                    .create();
        }
        builder.setMessage(msg)
                .setPositiveButton(o_context.getString(R.string.ok_grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                try {
                                    // msg goes unchanged to wifiActivity under the extra key str;
                                    // any failure to start it shows the Wifi error toast.
                                    Intent i = new Intent();
                                    i.setClass(o_context, wifiActivity.class);
                                    Bundle mybundle = new Bundle();
                                    mybundle.putString("str", msg);
                                    i.putExtras(mybundle);
                                    o_context.startActivity(i);
                                } catch (Exception e) {
                                    Toast.makeText(o_context,
                                            " Wifi error!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        // Cancel only closes the dialog, and there is no MainActivity2 overload for this method.
        builder.setNegativeButton(o_context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                    }
                });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
