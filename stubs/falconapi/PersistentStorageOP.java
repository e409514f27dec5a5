// Stand-in for the falconapi Go client library (gomobile binding): where the agent keeps its state between runs.
package falconapi;

public interface PersistentStorageOP {
    boolean isExist();

    byte[] read();

    long write(byte[] p);
}
