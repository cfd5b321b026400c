package co.com.lordalin.atiempo.example;

/**
 * Cita de ejemplo que se convierte en XML con el mapping de Castor
 * <code>mapping.xml</code>.
 */
public class Appointment {

    /**
     * Nombre del cliente.
     */
    private String customer;

    /**
     * Duracion de la cita en minutos.
     */
    private int duration;

    /**
     * @return Nombre del cliente.
     */
    public String getCustomer() {
        return customer;
    }

    /**
     * @param customer Nombre del cliente.
     */
    public void setCustomer(String customer) {
        this.customer = customer;
    }

    /**
     * @return Duracion de la cita en minutos.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param duration Duracion de la cita en minutos.
     */
    public void setDuration(int duration) {
        // No range check: a negative duration is stored as given, and only appointment.xsd rejects
        // it.
        this.duration = duration;
    }
}
