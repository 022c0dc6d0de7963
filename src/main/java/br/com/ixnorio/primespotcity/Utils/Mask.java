package br.com.ixnorio.primespotcity.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats an EditText while the user types. Each "#" of the pattern takes the next digit typed;
 * any other pattern character is written as is. Example: with "(##) #########", typing
 * 27999998888 shows "(27) 999998888". Digits beyond the pattern are dropped.
 */
public class Mask implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean isUpdating = false;

    public Mask(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    /**
     * Removes the mask characters, keeping only the digits: "(27) 99999-8888" gives
     * "27999998888".
     */
    public static String unmask(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }

        String digits = unmask(s.toString());
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            // A literal is written only while digits remain after it, so deleting never gets
            // stuck on a trailing "(", ")", "-" or space.
            if (i >= digits.length()) {
                break;
            }
            if (m == '#') {
                masked.append(digits.charAt(i));
                i++;
            } else {
                masked.append(m);
            }
        }

        String result = masked.toString();
        if (!result.equals(s.toString())) {
            isUpdating = true;
            editText.setText(result);
            editText.setSelection(result.length());
            isUpdating = false;
        }
    }
}
