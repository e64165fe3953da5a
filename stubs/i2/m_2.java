package i2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' players client: the current player (e()) is made from the account.
 */
public class m_2 {
    private final GoogleSignInAccount account;

    m_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> e() {
        return Tasks.forResult(new Player(account));
    }
}
