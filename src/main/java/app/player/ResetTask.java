/*
 * Timer task that ends a multi-tap input's pending letter cycle when it fires.
 */
package app.player;

import java.util.TimerTask;

final class ResetTask extends TimerTask {
    private final MultiTapInput owner;

    ResetTask(MultiTapInput owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.resetPending();
    }
}
