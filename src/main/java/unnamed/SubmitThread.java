package unnamed;

/**
 * Takes the nickname and phone number typed into the add-friend form as the search query and
 * opens the search results (code 53), which load them.
 */
final class SubmitThread extends Thread {
    private AddFriendForm form;

    SubmitThread(AddFriendForm form) {
        this.form = form;
    }

    public final void run() {
        FriendSearchScreen.setSearch(form.nameInput.text, form.phoneInput.text);
        // Set after setSearch, so the results screen loads the new query.
        GameState.instance.pendingValue = 53;
    }
}
