/*
 * Collects a player name for the ranking and hands control back to the game canvas. The form is
 * its own command listener, so both commands arrive in commandAction. OK passes the typed text and
 * the canvas's current mission to saveRank, resets the canvas to mission 1, screen state 4,
 * counter 0 and status 0, then shows the canvas. The clear command only empties the text field.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// 玩家留名 输入表单
public final class NameEntryForm extends Form implements CommandListener {
    private MIDlet midlet;
    /**
     * The canvas whose rank and state fields commandAction updates and which is shown again after
     * OK.
     */
    private GameCanvas owner;
    private Command okCommand;
    private Command clearCommand;
    private TextField nameField;

    public NameEntryForm(MIDlet m, GameCanvas gc) {
        super("玩家留名");
        this.midlet = m;
        this.owner = gc;
        // Starts as "--" and accepts at most 4 characters of any kind.
        this.nameField = new TextField("玩家姓名", "--", 4, TextField.ANY);
        this.okCommand = new Command("确定", Command.OK, 2);
        this.clearCommand = new Command("清除", Command.BACK, 1);
        this.append(this.nameField);
        this.addCommand(this.okCommand);
        this.addCommand(this.clearCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            try {
                // saveRank runs before mission is reset so it receives the mission reached. If it
                // throws, the resets and the screen switch are skipped and the form stays shown.
                this.owner.saveRank(this.nameField.getString(), this.owner.mission);
                this.owner.mission = 1;
                this.owner.screenState = 4;
                this.owner.tickCounter = 0; // 计时
                this.owner.gameStatus = 0;
                Display.getDisplay(this.midlet).setCurrent(this.owner);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (c == this.clearCommand) {
            try {
                this.nameField.setString("");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
