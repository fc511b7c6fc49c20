package flipboard.service;

public interface User$StateChanger {

    boolean apply();
}
