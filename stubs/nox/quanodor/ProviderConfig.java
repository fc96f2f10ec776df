package quanodor;

/** Stand-in type of the Nox SDK: the provider configuration it passes in; the app only names it. */
public class ProviderConfig {
}
