// Stand-in for the falconapi Go client library (gomobile binding): the package's entry point.
package falconapi;

public abstract class Falconapi {
    private Falconapi() {
    }

    /**
     * agJson: {"system":{version,language,platform,brand},"client":{version,package},"user":{gid,rid}}.
     * The agent sends nothing until warmAPI has given it its host lists (see ApiAgent).
     */
    public static ApiAgent newApiAgent(String agJson, Logger logger, PersistentStorageOP storage, Callback callback) {
        return new ApiAgent(agJson, logger, storage, callback);
    }
}
