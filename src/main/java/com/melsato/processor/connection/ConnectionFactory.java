/*
 * Builds connection contexts and clients by type; the only type is RPC, and createClient calls
 * initialize before returning so the client's server URL is already set.
 */
package com.melsato.processor.connection;

public class ConnectionFactory {
    public static enum Type {RPC}

    public static Context createContext(Type type) {
        switch (type) {
            case RPC: return new RpcContext();
        }

        return null;
    }

    public static Client createClient(Type type, Context context) {
        switch (type) {
            case RPC:
                Client client = new RpcClient(context);
                client.initialize();
                return client;
        }

        return null;
    }
}
