/*
 * Shows an SSL warning for a page from slide search and sends the user's choice back to
 * SlideSearchService. onCreate asks the service to close slide search, reads the
 * SslErrorSerializable extra and opens the warning dialog. From the warning dialog the user can
 * move to a certificate dialog and a page-info dialog, and each one is rebuilt from the same
 * object. Proceed, cancel, Home and the flick-open broadcast all reach setSslErrorResult, which
 * reopens slide search, reports the flag and finishes the activity.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import jp.co.weltalin.android.yjtop2.R;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;

public class SslErrorActivity extends Activity {

    /**
     * Key for the boolean extra sent to SlideSearchService with the SSL result action; true means
     * proceed and false means cancel.
     */
    public static final String EXTRA_RESULT_TYPE = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_RESULT_TYPE";
    /**
     * Key under which the starting Intent carries the SslErrorSerializable that the dialogs
     * display.
     */
    public static final String EXTRA_ERROR_TYLE = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_ERROR_TYLE";

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only reacts
     * while the activity is in the foreground.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Set in onCreate and used by every dialog builder, so no dialog may be built before onCreate
     * has run.
     */
    private LayoutInflater mFactory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_search_sslerror);

        mFactory = LayoutInflater.from(this);

        /**
         * Ssl ErrorDialog表示をする間はスライド検索を閉じておく
         * setSslErrorResult後に再度スライド検索表示させる
         */
        Intent slideSearchService = new Intent(getApplicationContext(), SlideSearchService.class);
        slideSearchService.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_CLOSE_SLIDE_SEARCH");
        startService(slideSearchService);

        Intent intent = getIntent();
        // Null when the extra is absent; showSslErrorDialog then reports false at once and the
        // activity finishes without showing anything.
        SslErrorSerializable sslError = (SslErrorSerializable) intent.getSerializableExtra(EXTRA_ERROR_TYLE);
        showSslErrorDialog(sslError);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A flick that opens slide search while the warning is up is treated as a cancel,
                // and a toast tells the user.
                if ("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH".equals(action)) {
                    setSslErrorResult(false);
                    Toast toast = Toast.makeText(context, R.string.slidesearch_browser_view_404_received, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter uses the same action string that onReceive checks; LocalBroadcastManager only
        // delivers broadcasts sent within this process.
        IntentFilter iFilter = new IntentFilter("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH");
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getApplicationContext());
        bManager.registerReceiver(mReceiver, iFilter);
    }


    /**
     * Entry dialog of the flow, also reached again by Back or cancel from the certificate dialog;
     * each call inflates new views, so nothing stays attached from an earlier dialog.
     */
    final void showSslErrorDialog(final SslErrorSerializable sslError) {
        if (sslError == null) {
            setSslErrorResult(false);
        } else {
            LayoutInflater factory = mFactory;
            // Inflated without a parent because the view is handed to the AlertDialog; the warning
            // row is then added by hand.
            final View view = factory.inflate(R.layout.slide_search_ssl_error_dialog, null);
            final LinearLayout SSL_ERROR_DIALOG_ADD_LAYOUT = (LinearLayout) view.findViewById(R.id.slide_search_dialog_add);
            final LinearLayout securityLayout = (LinearLayout) factory.inflate(R.layout.slide_search_ssl_error_warnings, null);
            final TextView errorsView = (TextView) securityLayout.findViewById(R.id.slide_search_ssl_error);
            // hasError tests equality with the single stored primary error, so at most one of
            // these four branches can match; for any other code the text keeps the layout's
            // default.
            if (sslError.hasError(SslError.SSL_EXPIRED)) {
                errorsView.setText(R.string.slidesearch_browser_ssl_expired);
            }
            if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
                errorsView.setText(R.string.slidesearch_browser_ssl_mismatch);
            }
            if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
                errorsView.setText(R.string.slidesearch_browser_ssl_not_valid);
            }
            if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
                errorsView.setText(R.string.slidesearch_browser_ssl_untrusted);
            }
            SSL_ERROR_DIALOG_ADD_LAYOUT.addView(securityLayout);
            // Proceed reports true, and Cancel or dismissing with Back reports false. The
            // certificate button does not end the flow: the dialog closes on the click and a
            // certificate dialog takes its place.
            new AlertDialog.Builder(this)
            .setTitle(R.string.slidesearch_browser_sslerror_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(view)
            .setPositiveButton(R.string.slidesearch_browser_proceed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setSslErrorResult(true);
                }
            })
            .setNeutralButton(R.string.slidesearch_browser_view_certificate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSSLCertificateOnError(sslError);
                }
            })
            .setNegativeButton(R.string.slidesearch_browser_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setSslErrorResult(false);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    setSslErrorResult(false);
                }
            }).show();
        }
    }


    /**
     * A missing error or an unreadable certificate ends the flow as a cancel rather than showing
     * an empty dialog.
     */
    final void showSSLCertificateOnError(final SslErrorSerializable sslError) {
        if (sslError == null) {
            setSslErrorResult(false);
        } else {
            View certificateView = inflateCertificateView(sslError.getCertificate());
            if (certificateView == null) {
                setSslErrorResult(false);
            } else {
                // The certificate layout must contain the slide_search_dialog_add container, or
                // the next line fails.
                final LinearLayout SSL_ERROR_DIALOG_ADD_LAYOUT = (LinearLayout) certificateView.findViewById(R.id.slide_search_dialog_add);
                // Because a root is passed, inflate attaches the warning row to the container and
                // returns the container itself, not the row; findViewById still finds the text
                // view inside it.
                final LinearLayout securityLayout = (LinearLayout) mFactory.inflate(R.layout.slide_search_ssl_error_warnings, SSL_ERROR_DIALOG_ADD_LAYOUT);
                final TextView errorsView = (TextView) securityLayout.findViewById(R.id.slide_search_ssl_error);
                if (sslError.hasError(SslError.SSL_EXPIRED)) {
                    errorsView.setText(R.string.slidesearch_browser_ssl_expired);
                }
                if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
                    errorsView.setText(R.string.slidesearch_browser_ssl_mismatch);
                }
                if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
                    errorsView.setText(R.string.slidesearch_browser_ssl_not_valid);
                }
                if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
                    errorsView.setText(R.string.slidesearch_browser_ssl_untrusted);
                }
                // Back and cancel return to the warning dialog instead of reporting a result, and
                // the information button opens page info, so the flow only ends from the warning
                // dialog.
                new AlertDialog.Builder(this)
                .setTitle(R.string.slidesearch_browser_certificate)
                .setIcon(R.drawable.infobubble_seclock_low)
                .setView(certificateView)
                .setPositiveButton(R.string.slidesearch_browser_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSslErrorDialog(sslError);
                    }
                })
                .setNeutralButton(R.string.slidesearch_browser_information, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPageInfo(sslError);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showSslErrorDialog(sslError);
                    }
                }).show();
            }
        }
    }

    /**
     * Produce a {@link View} displaying the details from an SSL Certificate.
     *
     * @param certificate The SSL Certificate
     * @return A View
     */
    @SuppressLint("NewApi")
    private View inflateCertificateView(SslCertificate certificate) {
        // The caller turns a null view into a cancel result.
        if (certificate == null) {
            return null;
        }

        final LayoutInflater factory = mFactory;
        final View certificateView = factory.inflate(R.layout.slide_search_ssl_certificate, null);
        // When either distinguished name is missing, its three text fields keep their layout
        // defaults.
        final SslCertificate.DName certIssuedTo = certificate.getIssuedTo();
        if (certIssuedTo != null) {
          ((TextView) certificateView.findViewById(R.id.slide_search_to_common))
              .setText(certIssuedTo.getCName());
          ((TextView) certificateView.findViewById(R.id.slide_search_to_org))
              .setText(certIssuedTo.getOName());
          ((TextView) certificateView.findViewById(R.id.slide_search_to_org_unit))
              .setText(certIssuedTo.getUName());
        }
        final SslCertificate.DName certIssuedBy = certificate.getIssuedBy();
        if (certIssuedBy != null) {
            ((TextView) certificateView.findViewById(R.id.slide_search_by_common))
                .setText(certIssuedBy.getCName());
            ((TextView) certificateView.findViewById(R.id.slide_search_by_org))
                .setText(certIssuedBy.getOName());
            ((TextView) certificateView.findViewById(R.id.slide_search_by_org_unit))
                .setText(certIssuedBy.getUName());
        }

        String formattedDate;
        // Below FROYO the certificate only offers string dates, which are shown unformatted. From
        // FROYO on, the Date getter is formatted, and a NoSuchMethodError leaves the field empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          formattedDate = certificate.getValidNotBefore();
        } else {
            formattedDate = "";
            try {
              formattedDate = formatCertificateDate(certificate.getValidNotBeforeDate());
            } catch (NoSuchMethodError e) {
              // the date stays empty
            }
        }
        ((TextView) certificateView.findViewById(R.id.slide_search_issued_on)).setText(formattedDate);

        // The expiry date follows the same rule as the issue date, and formattedDate is reused for
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          formattedDate = certificate.getValidNotAfter();
        } else {
            formattedDate = "";
            try {
              formattedDate = formatCertificateDate(certificate.getValidNotAfterDate());
            } catch (NoSuchMethodError e) {
              // the date stays empty
            }
        }
        ((TextView) certificateView.findViewById(R.id.slide_search_expires_on)).setText(formattedDate);
        // The view has no parent yet, so the caller can pass it to setView.
        return certificateView;
    }

    /**
     * Every button and cancel here goes back to the certificate dialog, so page info can never end
     * the flow directly.
     */
    final void showPageInfo(final SslErrorSerializable sslError) {
        if (sslError == null) {
            setSslErrorResult(false);
        } else {
            final LayoutInflater factory = mFactory;
            final View pageInfoView = factory.inflate(R.layout.slide_search_page_info, null);
            String url = sslError.getUrl();
            String title = sslError.getTitle();
            // Null URL or title are shown as empty text rather than passed to setText.
            if (url == null) {
                url = "";
            }
            if (title == null) {
                title = "";
            }
            ((TextView) pageInfoView.findViewById(R.id.slide_search_address))
                .setText(url);
            ((TextView) pageInfoView.findViewById(R.id.slide_search_title))
                .setText(title);
            new AlertDialog.Builder(this)
            .setTitle(R.string.slidesearch_browser_page_info)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setView(pageInfoView)
            .setPositiveButton(R.string.slidesearch_browser_back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSSLCertificateOnError(sslError);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    showSSLCertificateOnError(sslError);
                }
            })
            .setNeutralButton(R.string.slidesearch_browser_view_certificate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSSLCertificateOnError(sslError);
                }
            }).show();
        }
    }

    /**
     * Format the certificate date.
     *
     * @param date Date to format
     * @return A formatted date, will never be null
     */
    private String formatCertificateDate(Date date) {
        // A null date, for example from a certificate built from string dates, shows as an empty
        // field.
        if (date == null) {
            return "";
        }
        // Uses the short date format of the device's current locale and settings.
        final String value = DateFormat.getDateFormat(this).format(date);
        return (value == null) ? "" : value;
    }

    /**
     * スライド検索を表示する
     */
    private void openSlideSearch(){
        // Counterpart to the close request sent in onCreate; the service must receive it for slide
        // search to reappear.
        Intent slideSearchService = new Intent(getApplicationContext(), SlideSearchService.class);
        slideSearchService.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPEN_SLIDE_SEARCH");
        startService(slideSearchService);
    }

    /**
     * Single exit point of the activity: the open request is queued before the result, so the
     * service handles them in that order, and finish then removes the activity.
     */
    final void setSslErrorResult(boolean result) {
        openSlideSearch(); // 先に開いておく

        Intent slideSearchService = new Intent(getApplicationContext(), SlideSearchService.class);
        slideSearchService.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_RESULT_SSL_ERROR");
        slideSearchService.putExtra(EXTRA_RESULT_TYPE, result);
        startService(slideSearchService);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by Home or a similar user action counts as a cancel, so the service still gets a
        // result and slide search is reopened.
        setSslErrorResult(false);
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Pairs with the registration in onResume.
        bManager.unregisterReceiver(mReceiver);
    }

}
