package flipboard.service;
