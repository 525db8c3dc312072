/*
 * Runnable that asks the owner's banner container layout to lay itself out again.
 */
package com.galvarex;

class LinearLayoutRefresher implements Runnable {
    final SIFIronSource owner;

    LinearLayoutRefresher( SIFIronSource owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.linear_layout.requestLayout();
    }
}
