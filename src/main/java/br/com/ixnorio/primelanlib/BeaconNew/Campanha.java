/*
 * Campaign from the content endpoint, filled by Jackson. setDaysOfWeek turns a comma-separated
 * list into days, and equals lets a campaign match a seen-campaign record by id.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.regex.Pattern;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Campanha implements Serializable {
    int id;
    String name;
    String message;
    int findSeveralTimes;
    int[] days;
    int type;
    String content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getFindSeveralTimes() {
        return findSeveralTimes;
    }

    public int[] getDays() {
        return days;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Jackson calls this for a "daysOfWeek" property. Example: "1,3,5" gives {1, 3, 5}, while a
     * part with a space, such as " 3", makes Integer.valueOf throw NumberFormatException.
     */
    public void setDaysOfWeek(String daysOfWeek) {

        String[] splitted = daysOfWeek.split(Pattern.quote(","));
        days = new int[splitted.length];

        for (int i = 0; i < splitted.length; i++) {
            days[i] = Integer.valueOf(splitted[i]);
        }

    }

    // A campaign also equals a seen-campaign record with the same id, so indexOf works on lists of CampanhaVista
    @Override
    public boolean equals(Object o) {
        // Between two campaigns this is identity, so separate objects with the same id are not
        // equal.
        if (o instanceof Campanha)
            return super.equals(o);
        else if (o instanceof CampanhaVista) {
            if (id == ((CampanhaVista) o).getId())
                return true;
        }
        return false;
    }
}
