/*
 * Part of the stand-in for the SDK's server.
 */
package server;

public final class Coins extends Route {
    @Override
    Reply answer(Call call) {
        return status(404);
    }
}
