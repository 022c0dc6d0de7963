package br.com.ixnorio.primelanlib.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the apps: text and image binding, date and price formatting, intents
 * to other apps, photo files, foreground checks, a server probe and the form validators.
 */
public class IxnorioUtils {

    private static final Locale PT_BR = new Locale("pt", "BR");

    /** Server dates come as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". */
    private static final String[] SERVER_DATE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };

    private static final String DATE_OUT = "dd/MM/yyyy";
    private static final String DATE_TIME_OUT = "dd/MM/yyyy 'às' HH:mm";
    private static final String DAY_MONTH_OUT = "dd/MM";

    /** Photos are scaled so that their longer side is at most this many pixels. */
    private static final int MAX_IMAGE_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static final int SERVER_TIMEOUT_MS = 3000;

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    // ---------------------------------------------------------------- text and views

    public static String blankIfNull(String s) {
        return s == null ? "" : s;
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setTextView(String text, TextView textView) {
        if (text != null && !text.isEmpty()) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /** Like setTextView, but shows or hides the view's parent (the whole row). */
    public static void setTextViewParentVisible(String text, TextView textView) {
        View parent = (View) textView.getParent();
        if (text != null && !text.isEmpty()) {
            textView.setText(text);
            parent.setVisibility(View.VISIBLE);
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    public static void setWebView(String html, WebView webView) {
        webView.loadDataWithBaseURL(null, blankIfNull(html), "text/html", "UTF-8", null);
    }

    /** Loads the image through Fresco, drawing a progressive JPEG as its scans arrive. */
    public static void setImageWithProgressiveJpeg(SimpleDraweeView view, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertDpToPixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- dates and prices

    private static Date parseServerDate(String s) throws ParseException {
        if (s == null) {
            throw new ParseException("null date", 0);
        }
        String trimmed = s.trim();
        for (String pattern : SERVER_DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(trimmed);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new ParseException("Unparseable date: " + s, 0);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, PT_BR).format(date);
    }

    /** "2015-05-30 12:35:05" gives "30/05/2015". A text that is not a date comes back as is. */
    public static String getDateAsString(String s) {
        try {
            return format(DATE_OUT, parseServerDate(s));
        } catch (ParseException e) {
            return blankIfNull(s);
        }
    }

    /** "2015-05-30" gives "30/05/2015". A text that is not a date comes back as is. */
    public static String getDateOnlyAsString(String s) {
        return getDateAsString(s);
    }

    /** "2015-05-30 12:35:05" gives "30/05/2015 às 12:35"; a date alone gives "30/05/2015". */
    public static String getDateTimeAsString(String s) {
        if (s == null || s.trim().length() <= 10) {
            return getDateAsString(s);
        }
        try {
            return format(DATE_TIME_OUT, parseServerDate(s));
        } catch (ParseException e) {
            return s;
        }
    }

    /** Date "2015-05-30" and time "09:30:00" (or "09:30") give "30/05/2015 às 09:30". */
    public static String getDateTimeAsString(String date, String time) {
        if (time == null || time.trim().isEmpty()) {
            return getDateAsString(date);
        }
        if (date == null) {
            return "";
        }
        return getDateTimeAsString(date.trim() + " " + time.trim());
    }

    /**
     * "dd/MM" for a date in the current year, "dd/MM/yyyy" otherwise. Throws when the text is
     * not a date.
     */
    public static String getDateAsStringCheckingYear(String s) throws ParseException {
        Date date = parseServerDate(s);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return format(thisYear ? DAY_MONTH_OUT : DATE_OUT, date);
    }

    /**
     * "1500000.5" gives "R$ 1.500.000,50". A value already written with a decimal comma
     * ("1.500.000,50") is read too; anything else comes back as is.
     */
    public static String prettyPrice(String valor) {
        if (valor == null) {
            return "";
        }
        String number = valor.trim().replace("R$", "").trim();
        if (number.contains(",")) {
            number = number.replace(".", "").replace(",", ".");
        }
        try {
            return NumberFormat.getCurrencyInstance(PT_BR).format(new BigDecimal(number));
        } catch (NumberFormatException e) {
            return valor;
        }
    }

    // ---------------------------------------------------------------- photo files

    /**
     * A new empty JPEG file in the app's external Pictures folder (the internal files folder
     * when there is no external storage), for the camera to write into. Null on failure.
     */
    public static File createImageFile(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the image at the uri (content:// or file://), turns it upright, scales it down to
     * MAX_IMAGE_SIZE and writes it as a JPEG into a new file in the cache folder. Null when the
     * uri holds no image.
     */
    public static File createCompressedImage(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap;
        in = context.getContentResolver().openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
        if (bitmap == null) {
            return null;
        }

        int rotation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                try {
                    rotation = exifRotation(new ExifInterface(in));
                } catch (IOException e) {
                    // no EXIF data: keep the image as it is
                } finally {
                    in.close();
                }
            }
        } else if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            rotation = exifRotation(new ExifInterface(uri.getPath()));
        }

        File out = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        writeJpeg(scaleAndRotate(bitmap, rotation), out);
        return out;
    }

    /** Scales the JPEG file down to MAX_IMAGE_SIZE, upright, and writes it back in place. */
    public static void resizeImageFile(File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + file);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + file);
        }

        int rotation = exifRotation(new ExifInterface(file.getPath()));
        writeJpeg(scaleAndRotate(bitmap, rotation), file);
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / (sample * 2) >= MAX_IMAGE_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    private static int exifRotation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap scaleAndRotate(Bitmap bitmap, int rotation) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = longer > MAX_IMAGE_SIZE ? (float) MAX_IMAGE_SIZE / longer : 1f;
        if (scale == 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            out.close();
        }
    }

    /** The file path behind a gallery uri, or null when the provider gives none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- intents

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Nenhum aplicativo encontrado para abrir", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Opens the page in the browser; "http://" is added when the address has no scheme. */
    public static void webIntent(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        url = url.trim();
        if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            url = "http://" + url;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void emailIntent(Context context, String email) {
        emailIntent(context, email, null);
    }

    public static void emailIntent(Context context, String email, String subject) {
        if (email == null || email.trim().isEmpty()) {
            return;
        }
        String address = email.trim();
        if (address.startsWith("mailto:")) {
            address = address.substring("mailto:".length());
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        start(context, intent);
    }

    /** Opens the dialer with the number; the number may come with or without "tel:". */
    public static void phoneIntent(Context context, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return;
        }
        String number = phone.trim();
        if (number.startsWith("tel:")) {
            number = number.substring("tel:".length());
        }
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /** Opens a map app on the point, labelled, so the user can ask for a route to it. */
    public static void routeIntent(Context context, String label, Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            return;
        }
        String point = latitude + "," + longitude;
        String query = label == null || label.isEmpty() ? point : point + "(" + Uri.encode(label) + ")";
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + query)));
    }

    /**
     * Opens the calendar's new-event screen. begin and end are "yyyy-MM-dd HH:mm:ss" (or a date
     * alone); a time that cannot be read is left for the user to fill in.
     */
    public static void calendarIntent(Context context, String title, String location, String begin, String end) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        long beginTime = 0;
        try {
            beginTime = parseServerDate(begin).getTime();
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            long endTime = parseServerDate(end).getTime();
            // An end read as a bare date (its time missing) would fall before the begin.
            if (endTime >= beginTime) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        start(context, intent);
    }

    private static Intent textIntent(String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, text);
        intent.putExtra(Intent.EXTRA_TEXT, link == null ? blankIfNull(text) : blankIfNull(text) + "\n" + link);
        return intent;
    }

    /** Shares the text and the link through the app the user picks. */
    public static void shareIntent(Context context, String text, String link) {
        start(context, Intent.createChooser(textIntent(text, link), "Compartilhar via"));
    }

    public static void shareWhatsapp(Context context, String text, String link) {
        Intent intent = textIntent(text, link);
        intent.setPackage(WHATSAPP_PACKAGE);
        start(context, intent);
    }

    /** Whether WhatsApp is installed and takes the share that shareWhatsapp would send. */
    public static boolean canOpenWhatsapp(Context context, String text, String link) {
        Intent intent = textIntent(text, link);
        intent.setPackage(WHATSAPP_PACKAGE);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the app's page in the store app, or in the browser when there is no store app. */
    public static void playIntent(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Opens the app when it is installed, otherwise its store page. */
    public static void openAppOrPlayIntent(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            start(context, launch);
        } else {
            playIntent(context, packageName);
        }
    }

    // ---------------------------------------------------------------- app state and network

    /** Whether this app's process is the one the user is looking at. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Class name of the activity on top of this app's task, or "" when there is none. */
    @SuppressWarnings("deprecation")
    public static String activityInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends a GET to the url and tells whether the server answered with a success or redirect
     * status within SERVER_TIMEOUT_MS. Blocks, so call it off the UI thread.
     */
    public static boolean isConnectedToServer(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(SERVER_TIMEOUT_MS);
            connection.setReadTimeout(SERVER_TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- form validation

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    public static void validaNome(Context context, String nome) throws InvalidFormDataException {
        if (isBlank(nome)) {
            throw new InvalidFormDataException("Preencha o nome");
        }
    }

    public static void validaEmail(Context context, String email) throws InvalidFormDataException {
        if (isBlank(email)) {
            throw new InvalidFormDataException("Preencha o e-mail");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new InvalidFormDataException("E-mail inválido");
        }
    }

    public static void validaSenha(Context context, String senha) throws InvalidFormDataException {
        if (senha == null || senha.isEmpty()) {
            throw new InvalidFormDataException("Preencha a senha");
        }
    }

    /** The password is filled in and typed the same way twice. */
    public static void validaAmbasSenhas(Context context, String senha, String confirmacao) throws InvalidFormDataException {
        validaSenha(context, senha);
        if (confirmacao == null || confirmacao.isEmpty()) {
            throw new InvalidFormDataException("Confirme a senha");
        }
        if (!senha.equals(confirmacao)) {
            throw new InvalidFormDataException("As senhas não conferem");
        }
    }

    /** A Brazilian number with area code: 10 or 11 digits, mask characters ignored. */
    public static void validaTelefone(Context context, String telefone) throws InvalidFormDataException {
        String numero = digits(telefone);
        if (numero.isEmpty()) {
            throw new InvalidFormDataException("Preencha o telefone");
        }
        if (numero.length() != 10 && numero.length() != 11) {
            throw new InvalidFormDataException("Telefone inválido");
        }
    }

    /** 11 digits (dots and dash ignored) whose two check digits are right. */
    public static void validaCpf(Context context, String cpf) throws InvalidFormDataException {
        String numero = digits(cpf);
        if (numero.isEmpty()) {
            throw new InvalidFormDataException("Preencha o CPF");
        }
        if (numero.length() != 11 || numero.matches("(\\d)\\1{10}")
                || cpfCheckDigit(numero, 9) != numero.charAt(9) - '0'
                || cpfCheckDigit(numero, 10) != numero.charAt(10) - '0') {
            throw new InvalidFormDataException("CPF inválido");
        }
    }

    /** The check digit that follows the first length digits of the CPF. */
    private static int cpfCheckDigit(String numero, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (numero.charAt(i) - '0') * (length + 1 - i);
        }
        int rest = (sum * 10) % 11;
        return rest == 10 ? 0 : rest;
    }

    public static void validaEndereco(Context context, String endereco) throws InvalidFormDataException {
        if (isBlank(endereco)) {
            throw new InvalidFormDataException("Preencha o endereço");
        }
    }
}
