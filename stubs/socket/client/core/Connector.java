// Stand-in for socket.client.core.Connector: the app creates one and never uses it.
package socket.client.core;

public class Connector {
}
