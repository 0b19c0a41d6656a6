// index.js of cdn/2.0.6/zh: the game's script itself is not part of the server stand-in.
