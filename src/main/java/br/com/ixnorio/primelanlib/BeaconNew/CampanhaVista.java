/*
 * Records that a campaign id was seen and when. Two records are equal when their ids match, and a
 * record also equals a Campanha with the same id, so either type can be searched for in a list of
 * sightings.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import java.util.Date;

public class CampanhaVista {
    private int id;
    private Date dataHora;

    public CampanhaVista(int id, Date dataHora) {
        this.id = id;
        this.dataHora = dataHora;
    }

    public int getId() {
        return id;
    }
    public Date getDataHora() {
        return dataHora;
    }

    @Override
    public boolean equals(Object o) {
        boolean returnValue = false;
        // Dates play no part, so sightings of id 7 at two different times are equal.
        if (o instanceof CampanhaVista) returnValue = id == ((CampanhaVista) o).getId();
        else if ( (o instanceof  Campanha) && id == ((Campanha) o).getId())
            returnValue = true;

        return returnValue;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

}
