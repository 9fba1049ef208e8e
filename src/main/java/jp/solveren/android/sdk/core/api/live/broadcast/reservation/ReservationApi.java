package jp.solveren.android.sdk.core.api.live.broadcast.reservation;

import java.util.List;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * The signed-in user's programs that are on air or yet to begin.
 */
public interface ReservationApi {

    /**
     * An empty list when the user has no such program, never null. A transport, error-reply or
     * malformed-reply failure throws.
     */
    List<Reservation> getReservations() throws ApiException;
}
