/*
 * Bean for one quiniela entry: its id, five numbered answers and a bonus answer, all stored as
 * ints. Each field defaults to 0 until its setter runs, so a stored 0 cannot be told apart from an
 * answer that was never set unless the caller keeps track. No range checks are made, so any int
 * value is accepted for every answer.
 */
package calronex.com.calronex.Objetos;

public class Quiniela {

    private int idQuiniela;
    private int respuesta1;
    private int respuesta2;
    private int respuesta3;
    private int respuesta4;
    private int respuesta5;
    private int respuestaBonus;

    public int getIdQuiniela() {
        return idQuiniela;
    }

    public void setIdQuiniela(int idQuiniela) {
        this.idQuiniela = idQuiniela;
    }

    public int getRespuesta1() {
        return respuesta1;
    }

    public void setRespuesta1(int respuesta1) {
        this.respuesta1 = respuesta1;
    }

    public int getRespuesta2() {
        return respuesta2;
    }

    public void setRespuesta2(int respuesta2) {
        this.respuesta2 = respuesta2;
    }

    public int getRespuesta3() {
        return respuesta3;
    }

    public void setRespuesta3(int respuesta3) {
        this.respuesta3 = respuesta3;
    }

    public int getRespuesta4() {
        return respuesta4;
    }

    public void setRespuesta4(int respuesta4) {
        this.respuesta4 = respuesta4;
    }

    public int getRespuesta5() {
        return respuesta5;
    }

    public void setRespuesta5(int respuesta5) {
        this.respuesta5 = respuesta5;
    }

    public int getRespuestaBonus() {
        return respuestaBonus;
    }

    public void setRespuestaBonus(int respuestaBonus) {
        this.respuestaBonus = respuestaBonus;
    }
}
