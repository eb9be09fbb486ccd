package jalveno.challenge.ui.team;

import java.io.Serializable;

/**
 * One team symbol in the symbol grids: its drawable id and whether it is the chosen one.
 */
public class SymbolVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ImageIdl;
    private boolean Check;

    public int getImageIdl() {
        return ImageIdl;
    }

    public void setImageIdl(int ImageIdl) {
        this.ImageIdl = ImageIdl;
    }

    public boolean getCheck() {
        return Check;
    }

    public void setCheck(boolean Check) {
        this.Check = Check;
    }
}
