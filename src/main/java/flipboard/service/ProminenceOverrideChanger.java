package flipboard.service;

/**
 *  Sets the prominence override type in the user's current state.
 */
public class ProminenceOverrideChanger implements User$StateChanger {
    final User owner;
    final String prominenceType;

    public ProminenceOverrideChanger(User user, String prominenceType) {
        this.owner = user;
        this.prominenceType = prominenceType;
    }

    @Override
    public final boolean apply() {
        if (owner.userState == null) {
            return false;
        }
        owner.userState.state.data.prominenceOverrideType = prominenceType;
        return true;
    }
}
