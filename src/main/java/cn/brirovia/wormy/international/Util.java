package cn.brirovia.wormy.international;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization for the undo states: objects are stored as bytes so later edits cannot
 * change a stored state.
 */
public class Util {

	/**
	 * obj and everything it refers to must be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public static byte[] objectToBytes(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the stream's buffer. Reading the bytes before close could miss the end
		// of the data.
		oos.close();
		return bos.toByteArray();
	}

	public static Object bytesToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
