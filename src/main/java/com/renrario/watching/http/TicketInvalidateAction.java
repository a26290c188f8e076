package com.renrario.watching.http;

import com.renrario.watching.account.AccountManager;

import rx.functions.Action1;

/**
 * Action that calls handleTicketInvalidate on the AccountManager it was created with. Any value it
 * receives is ignored. ApiErrorHandler subscribes it on the main thread when the server reports an
 * invalid ticket.
 */
final class TicketInvalidateAction implements Action1<Void> {
    
    private final AccountManager accountManager;
    
    public static Action1<Void> create(AccountManager accountManager) {
        return new TicketInvalidateAction(accountManager);
    }

    private TicketInvalidateAction(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void call(Void aVoid) {
        this.accountManager.handleTicketInvalidate();
    }
}
