package br.com.ixnorio.primespotcity;

/**
 * Fixed values of the app.
 */
public class Constants {

    /**
     * Root of the public Wi-Fi hotspot, with no trailing slash: "/login" and "/logout" are appended
     * to it. It points at this machine.
     */
    public static final String INTERNET_PUBLICA_URL = "http://localhost:8089/hotspot";

    /**
     * Coordinates of the company's office, the destination of the route on the about screen.
     */
    public static final double PRIME_LAT = -20.3155;
    public static final double PRIME_LNG = -40.3128;
}
