package jalveno.base.listener;

/**
 * Reports the accept or reject button of an invitation row, by the row's position.
 */
public interface SelectListItemChallengeListener {
    void onSelectAccept(int position);

    void onSelectReject(int position);
}
