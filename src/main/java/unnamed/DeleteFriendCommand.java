package unnamed;

final class DeleteFriendCommand extends ConfirmDialog {
	private FriendsScreen2 screen;

	DeleteFriendCommand(final FriendsScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		// Acts only when result is 1; any other result does nothing.
		if (choice  == 1) {
			if (GameState.deleteFriend(FriendsScreen2.selected.userId )) {
				// The entry is removed locally only after the server removal succeeds.
				screen.friends.removeElementAt(screen.friendList.selectedIndex );
				screen.friendList.removeCurrent();
				// When the last friend is removed the screen is reset and the list loaded again.
				if (screen.friends.size() == 0) {
					FriendsScreen2.init(screen);
					screen.loadFriends();
				}

			}
		} 
	}
}
