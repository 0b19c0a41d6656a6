// index.js of cdn/2.0.5/zh: the game's script itself is not part of the server stand-in.
