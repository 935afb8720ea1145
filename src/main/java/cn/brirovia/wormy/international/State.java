/*
 * Holds one state snapshot as two byte arrays and an int type, the element kept in the
 * application's state list.
 */
package cn.brirovia.wormy.international;

public class State {

    public byte[] matrixValue;

    public byte[] shapeList;

    public int type;

    public State(byte[] matrixValue, byte[] shapeList, int type) {
        this.matrixValue = matrixValue;
        this.shapeList = shapeList;
        this.type = type;
    }

}
