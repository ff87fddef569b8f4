/*
 * Confirm action for deleting the selected friend: when choice is 1 and GameState.deleteFriend
 * succeeds, the entry is removed from both the data vector and the list, and an emptied list is
 * initialized and loaded again.
 */
package unnamed;

final class DeleteFriendCommand extends ConfirmDialog {
	private FriendsHomeScreen screen;

	DeleteFriendCommand(final FriendsHomeScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		if (choice  == 1) {
			if (GameState.deleteFriend(FriendsHomeScreen.selected.userId )) {
				// The index is read before removeCurrent runs, so friends and the list drop the
				// same entry.
				screen.friends.removeElementAt(screen.friendList.selectedIndex );
				screen.friendList.removeCurrent();
				if (screen.friends.size() == 0) {
					FriendsHomeScreen.init(screen);
					screen.loadFriends();
				}

			}
		} 
	}
}
