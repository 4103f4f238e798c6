/**
 * Runs the canvas's work loop on its own thread for as long as GameForumCanvas.isWaiting reports
 * true for the owner, reading the owner's state afresh on each pass. State 0 does nothing and
 * loops again. In state 1, when an id is selected (zero or more), it asks the fee client for that
 * id's usage and passes true to the result listener when usage is 0, false otherwise. It then
 * clears the selection, resets the state to 0, puts the previous displayable back on screen and
 * clears the waiting flag. Any other state runs handleAction and updateState, then repaints and
 * forces the repaint to finish.
 */
public final class MainLoopThread extends Thread {
    private GameForumCanvas owner;

    private MainLoopThread(GameForumCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        while(GameForumCanvas.isWaiting(this.owner)) {
            switch(GameForumCanvas.getState(this.owner)) {
            case 0:
                break;
            case 1:
                if(GameForumCanvas.getSelectedId(this.owner) >= 0) {
                    if(GameForumCanvas.getFeeClient(this.owner).getUsage(GameForumCanvas.getSelectedId(this.owner)) == 0) {
                        GameForumCanvas.getResultListener(this.owner).processCommand(true);
                    } else {
                        GameForumCanvas.getResultListener(this.owner).processCommand(false);
                    }
                }

                GameForumCanvas.clearSelection(this.owner, -1);
                GameForumCanvas.resetState(this.owner, (byte)0);
                GameForumCanvas.getDisplay(this.owner).setCurrent(GameForumCanvas.getPrevious(this.owner));
                GameForumCanvas.clearWaiting(this.owner, false);
                break;
            default:
                GameForumCanvas.handleAction(this.owner);
                GameForumCanvas.updateState(this.owner);
                this.owner.repaint();
                this.owner.serviceRepaints();
            }
        }

    }

    public MainLoopThread(GameForumCanvas owner, MainLoopThread ignored) {
        this(owner);
    }
}
